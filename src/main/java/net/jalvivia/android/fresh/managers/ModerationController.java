/*
 * Adds a report and blacklist overflow menu to a toolbar when another, non-customer-care user's
 * profile is shown. setTargetUser must run first: it stores the target and current users and
 * inflates the menu. onMenuItemClick then sends a click to reportUser, which saves a Report, or to
 * blackListUser, which asks for confirmation before saving. Both act on the two stored users.
 */
package net.jalvivia.android.fresh.managers;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.parse.ParseACL;
import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Report;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.activities.MainActivity;

public class ModerationController extends ToolbarController {

    private User targetUser;
    private User currentUser;

    public ModerationController(Toolbar toolbar) {
        super(toolbar);
    }

    /**
     * A null or customer-care target returns before any field is set or any menu is inflated, so
     * no moderation items can be clicked. The menu is also skipped when nobody is logged in or the
     * target is the current user.
     */
    public void setTargetUser(@Nullable User targetUser) {

        /* Customer care user doesn't have this options menu */
        if (targetUser == null || targetUser.getCustomerCare()) {
            return;
        }

        this.targetUser = targetUser;
        currentUser = (User) ParseUser.getCurrentUser();

        if (currentUser != null && !targetUser.equals(currentUser)) {
            getToolbar().inflateMenu(R.menu.menu_moderation);
            animateOverflowIn();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Items other than report and blacklist return false, leaving them for other handlers.
        boolean consumed = false;

        switch (item.getItemId()) {

            case R.id.menu_report:
                reportUser();
                consumed = true;
                break;

            case R.id.menu_blacklist:
                blackListUser();
                consumed = true;
                break;
        }

        return consumed;
    }

    private void blackListUser() {
        new AlertDialog.Builder(getContext())
            .setCancelable(true)
            .setTitle(R.string.blacklist_title)
            .setMessage(R.string.blacklist_message)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // The save runs in the background, and navigation starts at once without
                    // waiting for it to finish.
                    currentUser.addBlacklist(targetUser);
                    currentUser.saveInBackground();

                    // Go back to main screen to refresh the list
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    // NEW_TASK combined with CLEAR_TASK discards the whole back stack, so
                    // MainActivity starts fresh and the list is rebuilt without the blacklisted
                    // user.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getContext().startActivity(intent);
                }

            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    private void reportUser() {
        Report report = new Report();
        // An ACL built from a user grants read and write only to that user. The report is not
        // publicly readable.
        ParseACL acl = new ParseACL(currentUser);
        report.setACL(acl);

        // reporter and reported return the report itself, so the save can be chained onto them.
        report.reporter(currentUser)
            .reported(targetUser)
            .saveInBackground();

        // The toast appears immediately, before the background save finishes, and it appears even
        // if the save fails.
        Toast.makeText(getContext(),
            getContext().getString(R.string.report_message, targetUser.getFirstName()),
            Toast.LENGTH_SHORT)
            .show();
    }

}

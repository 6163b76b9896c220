/*
 * Shows a delete menu on a gallery toolbar when the profile belongs to the logged-in user, and
 * deletes the photo currently on screen. setupIfMe decides whether the menu appears.
 * setPictureShown must be updated as the user pages, because the delete click acts on the stored
 * position and photo.
 */
package net.jalvivia.android.fresh.managers;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.User;

public class PictureDeletionController extends ToolbarController {

    public interface Callback {
        void onPhotoDeleted(int position);
    }

    private int position = 0;
    private Photos photo = null;
    private PictureDeletionController.Callback callback;

    public PictureDeletionController(Toolbar toolbar) {
        super(toolbar);
    }

    /**
     * The callback is stored even when the menu is not shown. Ownership is decided by comparing
     * objectIds, and nothing happens if either user is missing.
     */
    public void setupIfMe(User user, Callback callback) {

        this.callback = callback;

        if (user != null) {
            ParseUser me = ParseUser.getCurrentUser();
            if (me != null && me.getObjectId().equals(user.getObjectId())) {
                getToolbar().inflateMenu(R.menu.menu_gallery);
                animateOverflowIn();
            }
        }
    }

    /**
     * Until this is first called, the position stays at 0 and the photo stays null.
     */
    public void setPictureShown(int position, Photos photo) {
        this.position = position;
        this.photo = photo;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean consumed = false;

        switch (item.getItemId()) {

            case R.id.menu_item_delete:
                // Position 0 is never deleted. A toast is shown instead, and the click still
                // counts as consumed.
                if (position == 0) {
                    Toast.makeText(getContext(), R.string.delete_today_picture, Toast.LENGTH_SHORT).show();
                } else {
                    // The deletion runs in the background, and the callback fires at once without
                    // waiting for the server's result.
                    photo.deleteInBackground();
                    if (callback != null) {
                        callback.onPhotoDeleted(position);
                    }
                }
                consumed = true;
                break;
        }

        return consumed;
    }
}

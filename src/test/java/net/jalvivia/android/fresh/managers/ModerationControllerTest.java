/*
 * Drives moderation from another member's profile against the real backend. One test picks Report
 * from the toolbar menu, then checks the toast and the Report row saved with pointers to reporter
 * and reported. The other blocks a member, then checks the server's blacklist and a freshly
 * started feed. Seeding, sign-in, opening a profile and starting activities come from the base
 * class.
 */
package net.jalvivia.android.fresh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.ProfileSeed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ModerationControllerTest extends ProfileSeed {

    @Test
    public void reportingAMemberSavesAReport() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        signIn(max);

        BetterProfileActivity profile = openProfile(lea);
        Toolbar toolbar = profile.findViewById(R.id.navigationToolbar);
        // performIdentifierAction returns true only when some handler took the menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_report, 0));
        assertEquals("Lea has been reported. Thank you.", ShadowToast.getTextOfLatestToast());
        JSONObject report = new JSONObject().put("reporter", pointer(max)).put("reported", pointer(lea));
        // The save is asynchronous, so the server is polled until exactly one row matches both
        // pointers.
        waitFor("the report", () -> Backend.find("Report", report).length() == 1);
    }

    @Test
    public void aBlockedMemberLeavesTheFeed() throws Exception {
        JSONObject max = member("Max", false, 1);
        JSONObject lea = member("Lea", true, 2);
        member("Ann", true, 3);
        signIn(max);
        MainActivity home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        // Waits until both other members have loaded before blocking, so that Lea's later absence
        // comes from the block.
        waitFor("Lea and Ann in the feed", () -> names(feed).size() == 2);
        assertTrue(names(feed).containsAll(Arrays.asList("Lea", "Ann")));

        BetterProfileActivity profile = openProfile(lea);
        Toolbar toolbar = profile.findViewById(R.id.navigationToolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_blacklist, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You will no longer see each other. Continue?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirms the dialog; the looper is then idled so the click's posted work runs and the
        // profile asks to go back home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        waitFor("the block on the server", () -> {
            // Polls the viewer's own user row until the first entry of its blacklist points at
            // Lea.
            JSONArray blacklist = Backend.get("_User", max.getString("objectId")).optJSONArray("blacklist");
            return blacklist != null && blacklist.getJSONObject(0).getString("objectId").equals(lea.getString("objectId"));
        });

        // A new home activity, started from the intent the profile sent, loads the feed anew
        // instead of reusing the earlier list.
        RecyclerView newFeed = start(back, MainActivity.class).findViewById(R.id.recyclerView);
        waitFor("the feed again", () -> names(newFeed).size() >= 1);
        // The wait only needs one name; this check then fails if Lea is still among them.
        assertEquals("[Ann]", names(newFeed).toString());
    }

    /** The first names shown by the feed's tiles, in order. */
    private static List<String> names(RecyclerView feed) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = feed.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binds a fresh holder of view type 0 for each position instead of reading laid-out
            // children, so items off screen are counted too. Only the text before the first comma
            // is kept, so "Lea, 25" yields "Lea".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.mainListName)).getText().toString().split(",")[0]);
        }
        return names;
    }
}

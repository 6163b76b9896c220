/*
 * Robolectric tests for the notification list: each test seeds backend rows addressed to Bob, with
 * an ACL letting only Bob read and write them, signs Bob in, shows the list, and polls with
 * waitFor until the adapter holds the expected rows. The first test runs the list inside
 * MainActivity, taps each row, checks which screen opens and that both rows end up read on the
 * backend and in the tab badge. The second adds the fragment to a bare FragmentActivity to check
 * the order in which the pager calls it.
 */
package net.jalvivia.android.fresh.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.CameraCaptureActivity;
import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.Members;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationFragmentTest extends AppTest {

    @Test
    public void listsTheNotificationsCountsTheUnreadAndATapOpensTheirScreen() throws Exception {
        JSONObject ann = Members.create("Ann");
        final JSONObject bob = Members.create("Bob");
        // Ann likes Bob (the server tells him), then his photo expires on his device.
        Backend.create("Wink", new JSONObject().put("fromUser", Members.pointer(ann)).put("toUser", Members.pointer(bob)));
        Backend.create("Notification", new JSONObject().put("toUser", Members.pointer(bob)).put("type", "photo_expire").put("isRead", false)
                .put("ACL", new JSONObject().put(bob.getString("objectId"), new JSONObject().put("read", true).put("write", true))));
        Members.signIn(bob);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = home.get().findViewById(R.id.lvNotif);
        final TextView badge = ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(2).getCustomView().findViewById(R.id.countText);
        // Two rows are expected from the one Wink and the one Notification seeded above, and the
        // badge on the third tab (index 2) counts both as unread.
        waitFor("the notifications", () -> list.getAdapter().getCount() == 2 && "2".equals(badge.getText().toString()));
        // Rows are built straight from the adapter with no convertView, so the checks don't depend
        // on the ListView having laid out its children; the test fixes the order as expired photo
        // first and like second.
        View expired = list.getAdapter().getView(0, null, list);
        View like = list.getAdapter().getView(1, null, list);
        assertEquals(home.get().getString(R.string.notification_photo_expire_text), ((TextView) expired.findViewById(R.id.tvNotifText)).getText().toString());
        assertEquals("Ann likes your selfie", ((TextView) like.findViewById(R.id.tvNotifText)).getText().toString());

        // The id passed equals the position; tapping the like row must open the profile of the
        // member who sent it.
        list.performItemClick(like, 1, 1);
        // getNextStartedActivity takes the intent off the shadow's queue, so the call after the
        // second tap sees only the camera intent.
        Intent profile = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ann.getString("objectId"), profile.getStringExtra(BetterProfileActivity.EXTRA_USERID));
        list.performItemClick(expired, 0, 0);
        assertEquals(CameraCaptureActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Tapping marks a row read on the backend, so no unread Notification for Bob may remain
        // once both taps are handled.
        waitFor("both read", () -> Backend.find("Notification", new JSONObject()
                .put("toUser", Members.pointer(bob)).put("isRead", false)).length() == 0);
        // Going through pause and resume makes the home screen reload its count; with nothing
        // unread the badge shows empty text rather than "0".
        home.pause().resume();
        waitFor("no unread notification", () -> badge.getText().length() == 0);
    }

    /** The pager marks a new page visible before the page is attached. */
    @Test
    public void aPageMarkedVisibleBeforeItIsAttachedListsTheNotificationsOnceShown() throws Exception {
        JSONObject bob = Members.create("Bob");
        Backend.create("Notification", new JSONObject().put("toUser", Members.pointer(bob)).put("type", "photo_expire").put("isRead", false)
                .put("ACL", new JSONObject().put(bob.getString("objectId"), new JSONObject().put("read", true).put("write", true))));
        Members.signIn(bob);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        NotificationFragment page = NotificationFragment.newInstance();
        // The visible hint is set before the fragment is attached, as the pager does, and the list
        // must still load once the view exists.
        page.setUserVisibleHint(true);
        // commitNow runs the add at once, so getView on the next line is already non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final ListView list = page.getView().findViewById(R.id.lvNotif);
        waitFor("the notification", () -> list.getAdapter().getCount() == 1);
    }
}

/*
 * Starts the home screen for newly created members and checks what it does around the member. That
 * covers the defaults saved on the user row, a push installation, the presence service, the tab
 * colours and badges, the connection banner and the ban dialog. Robolectric records started
 * services and activities instead of running them. The tests therefore pull those intents from the
 * queue, build the service by hand, and idle or advance the main looper for posted and delayed
 * work. Backend state is polled with waitFor.
 */
package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.Members;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.services.OnlineService;
import net.jalvivia.android.fresh.utils.BadgeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTest {

    /**
     * One helper per test instance; the After step deletes through it.
     */
    private final Members members = new Members();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void deleteMembers() throws Exception {
        // Runs after every test in this class.
        members.delete();
    }

    /**
     * J5: a new member reaches the three tabs; the configuration's defaults are saved on the member
     * and the device registered for pushes; the presence service keeps the member online; the
     * toolbar picture opens the member's own profile.
     */
    @Test
    public void aNewMemberGetsTheHomeWithItsDefaults() throws Exception {
        final JSONObject me = members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1));
        final String id = me.getString("objectId");
        MainActivity home = Members.startHome(me).get();
        // Three tabs; positions 1 and 2 carry the message and notification badges checked in the
        // next test.
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());

        // Polls until all four defaults are on the user row: 100 points, ages 18 to 40 and a
        // search distance of 100.
        waitFor("the defaults", () -> {
            JSONObject saved = Backend.get("_User", id);
            return saved.optInt("points") == 100 && saved.optInt("minAge") == 18 && saved.optInt("maxAge") == 40
                    && saved.optInt("searchDistance") == 100;
        });
        // Exactly one installation row must point to the member with MutualMatch set.
        waitFor("the installation", () -> Backend.find("_Installation", new JSONObject()
                .put("user", Backend.pointer("_User", id)).put("MutualMatch", true)).length() == 1);

        Intent service;
        // Other services may have been started first, so the queue is read until the presence
        // service's intent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(OnlineService.class.getName()));
        // Robolectric records startService without running it, so the service is created here and
        // given one start command (flags 0, start id 1).
        Robolectric.buildService(OnlineService.class, service).create().startCommand(0, 1);
        waitFor("the presence", () -> Backend.get("_User", id).has("onlineDate"));

        home.findViewById(R.id.toolbarImage).performClick();
        // Idle: the click's debouncing (static) is lifted by a task on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile;
        // Other started activities are skipped until the intent names BetterProfileActivity.
        do {
            profile = shadowOf(home).getNextStartedActivity();
        } while (!profile.getComponent().getClassName().equals(BetterProfileActivity.class.getName()));
        // The toolbar picture opens the signed-in member's own profile.
        assertEquals(id, profile.getStringExtra(BetterProfileActivity.EXTRA_USERID));
    }

    /**
     * Each tab has its toolbar and status bar colours; the badges show the unread counts, and the
     * notifications tab clears its own.
     */
    @Test
    public void theToolbarAndBadgesFollowTheTabs() throws Exception {
        MainActivity home = Members.startHome(members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1))).get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // Counters are set through the badge singleton; idling lets the tabs show them.
        BadgeManager.getInstance(home).setMessageCounter(2);
        BadgeManager.getInstance(home).setNotifCounter(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge(tabs, 1));
        assertEquals("5", badge(tabs, 2));

        tabs.getTabAt(1).select();
        // Advancing the looper's clock by 1.1 s runs the tab change's delayed work before the
        // colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertColours(home, R.color.headerBlue, R.color.headerBlueDark);

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertColours(home, R.color.headerGreen, R.color.headerGreenDark);
        // Opening the notifications tab empties its badge, while the messages badge keeps its 2.
        assertEquals("", badge(tabs, 2));
        assertEquals("2", badge(tabs, 1));
    }

    /**
     * The no-connection banner shows when Android tells that the network is gone, and hides when it
     * is back.
     */
    @Test
    public void theBannerFollowsTheConnection() throws Exception {
        MainActivity home = Members.startHome(members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1))).get();
        View banner = home.findViewById(R.id.textNoConnexion);
        assertEquals(View.GONE, banner.getVisibility());

        // Going offline must show the banner, and coming back must hide it again.
        connect(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        connect(true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * A banned member gets a dialog that can't be dismissed, and no presence.
     */
    @Test
    public void aBannedMemberGetsTheBanDialog() throws Exception {
        Members.startHome(members.create("Neo", false, 30, 0, new JSONObject().put("lookingFor", 1).put("banned", true)));
        // The dialog is polled because it shows only after the member is loaded.
        waitFor("the ban dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.banned_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Not cancelable, so neither back nor a tap outside dismisses it.
        assertTrue(!shadowOf(dialog).isCancelable());
        // Reads every started service, and none may be the presence service.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(!service.getComponent().getClassName().equals(OnlineService.class.getName()));
        }
    }

    private void connect(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network with subtype 0, marked available, whose connected flag and detailed
        // state follow the argument.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // Sends the system's connectivity broadcast so registered receivers run; idling delivers
        // it before the banner is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String badge(TabLayout tabs, int position) {
        // The badge is the text of countText in the tab's custom view, empty once cleared.
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.countText)).getText().toString();
    }

    private static void assertColours(MainActivity home, int toolbar, int statusBar) {
        // The toolbar's background is read as a ColorDrawable; the status bar colour comes from
        // the window.
        assertEquals(ContextCompat.getColor(home, toolbar), ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(home, statusBar), home.getWindow().getStatusBarColor());
    }
}

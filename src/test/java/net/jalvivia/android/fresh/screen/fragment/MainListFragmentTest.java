package net.jalvivia.android.fresh.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.Members;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.ChatActivity;
import net.jalvivia.android.fresh.screen.activities.InAppMarketActivity;
import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.dialog.NoCreditDialogFragment;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainListFragmentTest extends AppTest {

    private final Members members = new Members();

    @After
    public void deleteMembers() throws Exception {
        members.delete();
    }

    /**
     * J6: a man looking for women aged 18 to 40 within 100 km sees the 21 women the filters keep,
     * nearest first, 20 on the first page and the last one once he scrolls to the end; a pull
     * reloads the first page with a newcomer.
     */
    @Test
    public void theFeedShowsWhomTheFiltersKeepPageByPage() throws Exception {
        List<String> kept = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            members.create("Kept" + i, true, 19 + i % 20, i, new JSONObject());
            kept.add("Kept" + i);
        }
        members.create("Man", false, 30, 2.5, new JSONObject());
        members.create("TooOld", true, 45, 3.5, new JSONObject());
        members.create("TooYoung", true, 16, 4.5, new JSONObject());
        members.create("TooFar", true, 30, 150, new JSONObject());
        members.create("Banned", true, 30, 5.5, new JSONObject().put("banned", true));
        members.create("CustomerCare", true, 30, 6.5, new JSONObject().put("customerCare", true));
        JSONObject blacklisted = members.create("Blacklisted", true, 30, 7.5, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(100)
                .put("blacklist", new JSONArray().put(Backend.pointer("_User", blacklisted.getString("objectId")))));

        MainActivity home = Members.startHome(me).get();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        waitForCount(feed, 20);
        assertEquals(kept.subList(0, 20), names(feed));

        feed.scrollBy(0, 100000);
        waitForCount(feed, 21);
        assertEquals(kept, names(feed));

        members.create("Newcomer", true, 25, 0.5, new JSONObject());
        // Back at the top, once the spinner of the last load is gone.
        feed.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainListFragment.REFRESHING_TIME));
        pull(home.findViewById(R.id.swipeRefreshLayout));
        waitFor("the reloaded first page", () -> names(feed).get(0).equals("Newcomer"));
        assertEquals(20, feed.getAdapter().getItemCount());
        assertEquals(kept.subList(0, 19), names(feed).subList(1, 20));
    }

    /**
     * J7: a like from the feed costs the configured points and shows "I liked"; liking back a
     * member who liked me makes a match (both likes mutual, a chat room, the match gain for both),
     * whose tile then opens the chat.
     */
    @Test
    public void aLikeCostsItsPointsAndALikeBackMakesAMatch() throws Exception {
        JSONObject ann = members.create("Ann", true, 25, 1, new JSONObject());
        JSONObject bea = members.create("Bea", true, 26, 2, new JSONObject().put("points", 100));
        final JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        like(bea, me);

        RecyclerView feed = (RecyclerView) Members.startHome(me).get().findViewById(R.id.recyclerView);
        waitForCount(feed, 2);
        assertEquals(Arrays.asList("Bea", "Ann"), names(feed));
        assertEquals(R.drawable.fab_like, picto(feed, "Bea"));
        assertEquals(R.drawable.ic_feed_icecream, picto(feed, "Ann"));

        tapPicto(feed, "Ann");
        assertEquals(R.drawable.glace, picto(feed, "Ann"));
        waitFor("the like's cost", () -> points(me) == 90);
        assertEquals(1, Backend.find("Wink", new JSONObject().put("fromUser", pointer(me)).put("toUser", pointer(ann))).length());

        tapPicto(feed, "Bea");
        assertEquals(R.drawable.fab_msg, picto(feed, "Bea"));
        waitFor("the match gains", () -> points(me) == 110 && points(bea) == 120);
        JSONArray rooms = Backend.find("ChatRoom", new JSONObject().put("user", pointer(me)).put("targetUser", pointer(bea)));
        assertEquals(1, rooms.length());
        JSONArray winks = Backend.find("Wink", new JSONObject().put("isMutual", true).put("$or", new JSONArray()
                .put(new JSONObject().put("fromUser", pointer(me)).put("toUser", pointer(bea)))
                .put(new JSONObject().put("fromUser", pointer(bea)).put("toUser", pointer(me)))));
        assertEquals(2, winks.length());

        tapPicto(feed, "Bea");
        final String roomId = rooms.getJSONObject(0).getString("objectId");
        waitFor("the chat", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ChatActivity.class.getName())
                    && roomId.equals(started.getStringExtra(ChatActivity.EXTRA_ROOMID));
        });

        // The likes leave the member's own settings as they were: a refresh keeps both members.
        pull((View) feed.getParent());
        waitFor("the reloaded feed", () -> names(feed).equals(Arrays.asList("Ann", "Bea")));
        assertEquals(R.drawable.glace, picto(feed, "Ann"));
        assertEquals(R.drawable.fab_msg, picto(feed, "Bea"));
    }

    /**
     * J7 from a profile: a like on the profile's button costs its points, and back on the feed the
     * member shows "I liked".
     */
    @Test
    public void aLikeOnAProfileShowsOnTheFeed() throws Exception {
        final JSONObject ann = members.create("Ann", true, 25, 1, new JSONObject());
        final JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        ActivityController<MainActivity> home = Members.startHome(me);
        RecyclerView feed = (RecyclerView) home.get().findViewById(R.id.recyclerView);
        waitForCount(feed, 1);
        tile(feed, "Ann").findViewById(R.id.mainListPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = null;
        while (open == null || !open.getComponent().getClassName().equals(BetterProfileActivity.class.getName())) {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        final BetterProfileActivity profile = Robolectric.buildActivity(BetterProfileActivity.class, open).setup().get();
        waitFor("the like button", () -> profile.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.fab).performClick();
        waitFor("the like's cost", () -> points(me) == 90);
        assertEquals(1, Backend.find("Wink", new JSONObject().put("fromUser", pointer(me)).put("toUser", pointer(ann))).length());

        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.glace, picto(feed, "Ann"));
    }

    /**
     * J7 without points: with points for one like, the device's points follow the server's once
     * the like is saved, and a second like offers the market instead; nothing more is liked.
     */
    @Test
    public void aMemberWithoutPointsIsOfferedTheMarket() throws Exception {
        members.create("Ann", true, 25, 1, new JSONObject());
        members.create("Bea", true, 25, 2, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(15));
        MainActivity home = Members.startHome(me).get();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        waitForCount(feed, 2);

        tapPicto(feed, "Ann");
        waitFor("the device's points", () -> points(me) == 5 && ((User) ParseUser.getCurrentUser()).getPoints() == 5);
        tapPicto(feed, "Bea");
        NoCreditDialogFragment dialog = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoCreditDialogFragment) {
                dialog = (NoCreditDialogFragment) fragment;
            }
        }
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(R.drawable.ic_feed_icecream, picto(feed, "Bea"));

        dialog.getDialog().findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InAppMarketActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(1, Backend.find("Wink", new JSONObject().put("fromUser", pointer(me))).length());
    }

    /**
     * Likers come first (the configuration's algoInList) only when the feed's filters keep them:
     * a man, a woman too old, one too far and a banned one who liked me stay out.
     */
    @Test
    public void likersComeFirstOnlyWhenTheFiltersKeepThem() throws Exception {
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        like(members.create("Lia", true, 25, 3, new JSONObject()), me);
        like(members.create("Max", false, 25, 1, new JSONObject()), me);
        like(members.create("Old", true, 45, 1, new JSONObject()), me);
        like(members.create("Far", true, 25, 150, new JSONObject()), me);
        like(members.create("Ban", true, 25, 1, new JSONObject().put("banned", true)), me);
        members.create("Mia", true, 25, 1, new JSONObject());

        RecyclerView feed = (RecyclerView) Members.startHome(me).get().findViewById(R.id.recyclerView);
        waitForCount(feed, 2);
        assertEquals(Arrays.asList("Lia", "Mia"), names(feed));
        assertEquals(R.drawable.fab_like, picto(feed, "Lia"));
    }

    /**
     * Without likers first, the feed shows each member's status from the likes on the server:
     * mutual (1), likes me (2), liked by me (3), none.
     */
    @Test
    public void theStatusesComeFromTheLikes() throws Exception {
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        JSONObject mia = members.create("Mia", true, 25, 1, new JSONObject());
        like(members.create("Lia", true, 25, 2, new JSONObject()), me);
        like(me, members.create("Ivy", true, 25, 3, new JSONObject()));
        members.create("Zoe", true, 25, 4, new JSONObject());
        like(mia, me);
        like(me, mia);
        waitFor("the match", () -> Backend.find("Wink", new JSONObject().put("toUser", pointer(mia)).put("isMutual", true)).length() == 1);

        // The same configuration, with algoInList off in this run only.
        BusinessUtils.loadConfiguration();
        waitFor("the configuration", () -> BusinessUtils.configuration != null);
        BusinessUtils.configuration.put("algoInList", false);
        RecyclerView feed = (RecyclerView) Members.startHome(me).get().findViewById(R.id.recyclerView);
        waitForCount(feed, 4);
        assertEquals(Arrays.asList("Mia", "Lia", "Ivy", "Zoe"), names(feed));
        assertEquals(R.drawable.fab_msg, picto(feed, "Mia"));
        assertEquals(R.drawable.fab_like, picto(feed, "Lia"));
        assertEquals(R.drawable.glace, picto(feed, "Ivy"));
        assertEquals(R.drawable.ic_feed_icecream, picto(feed, "Zoe"));
    }

    /**
     * The maximum age keeps members of that age: with 18 to 40, a woman of 40 and 100 days shows.
     */
    @Test
    public void membersOfTheMaximumAgeAreShown() throws Exception {
        members.create("Ann", true, 40, 1, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        RecyclerView feed = (RecyclerView) Members.startHome(me).get().findViewById(R.id.recyclerView);
        waitForCount(feed, 1);
        assertEquals(Arrays.asList("Ann"), names(feed));
    }

    /**
     * A pull whose first page comes back empty shows the no-profile view and stops the spinner.
     */
    @Test
    public void aPullToAnEmptyFeedStopsTheSpinner() throws Exception {
        JSONObject ann = members.create("Ann", true, 25, 1, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        MainActivity home = Members.startHome(me).get();
        waitForCount((RecyclerView) home.findViewById(R.id.recyclerView), 1);
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("banned", true));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainListFragment.REFRESHING_TIME));
        pull(layout);
        waitFor("the no-profile view", () -> home.findViewById(R.id.noProfilList).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainListFragment.REFRESHING_TIME));
        assertFalse(layout.isRefreshing());
    }

    /**
     * A pull whose queries fail (here the session was revoked) stops the spinner and keeps the
     * feed, with likers first (the profile query fails) and without (the own-likes query fails).
     */
    @Test
    public void aFailedPullStopsTheSpinner() throws Exception {
        members.create("Ann", true, 25, 1, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        MainActivity home = Members.startHome(me).get();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recyclerView);
        waitForCount(feed, 1);
        JSONArray sessions = Backend.find("_Session", new JSONObject().put("sessionToken", me.getString("sessionToken")));
        Backend.delete("_Session", sessions.getJSONObject(0).getString("objectId"));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        for (boolean algoInList : new boolean[] {true, false}) {
            BusinessUtils.configuration.put("algoInList", algoInList);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainListFragment.REFRESHING_TIME));
            pull(layout);
            waitFor("the end of the failed load", () -> !layout.isRefreshing());
        }
        assertEquals(Arrays.asList("Ann"), names(feed));
    }

    /**
     * A matched member's chat room found once the feed is gone opens nothing.
     */
    @Test
    public void aChatRoomFoundAfterLeavingOpensNothing() throws Exception {
        JSONObject bea = members.create("Bea", true, 25, 1, new JSONObject());
        JSONObject me = members.create("Me", false, 30, 0, seeking(100));
        like(bea, me);
        like(me, bea);
        waitFor("the match", () -> Backend.find("Wink", new JSONObject().put("toUser", pointer(me)).put("isMutual", true)).length() == 1);
        Backend.create("ChatRoom", new JSONObject().put("user", pointer(me)).put("targetUser", pointer(bea)));
        ActivityController<MainActivity> home = Members.startHome(me);
        RecyclerView feed = (RecyclerView) home.get().findViewById(R.id.recyclerView);
        waitForCount(feed, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.fab_msg, picto(feed, "Bea"));

        tile(feed, "Bea").findViewById(R.id.mainListPicto).performClick();
        home.pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(ChatActivity.class.getName()));
        }
    }

    /**
     * The points check: a like needs at least the cost's absolute value in points.
     */
    @Test
    public void aLikeNeedsTheCostInPoints() throws Exception {
        ParseUser.become(members.create("Me", false, 30, 0, seeking(10)).getString("sessionToken"));
        BusinessUtils.loadConfiguration();
        waitFor("the configuration", () -> BusinessUtils.configuration != null);
        User me = (User) ParseUser.getCurrentUser();
        assertTrue(BusinessUtils.canLikeProfile());
        me.setPoints(9);
        assertFalse(BusinessUtils.canLikeProfile());
    }

    /**
     * A man looking for women of 18 to 40 within 100 km, with the given points.
     */
    static JSONObject seeking(int points) throws Exception {
        return new JSONObject().put("lookingFor", 1).put("minAge", 18).put("maxAge", 40)
                .put("searchDistance", 100).put("points", points);
    }

    static JSONObject pointer(JSONObject member) throws Exception {
        return Backend.pointer("_User", member.getString("objectId"));
    }

    static void like(JSONObject from, JSONObject to) throws Exception {
        Backend.create("Wink", new JSONObject().put("fromUser", pointer(from)).put("toUser", pointer(to)));
    }

    static int points(JSONObject member) throws Exception {
        return Backend.get("_User", member.getString("objectId")).optInt("points");
    }

    /**
     * The laid-out tile of the member of that first name.
     */
    static View tile(RecyclerView feed, String firstName) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            View tile = feed.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.mainListName)).getText().toString().startsWith(firstName + ",")) {
                return tile;
            }
        }
        throw new AssertionError(firstName + " is not on screen");
    }

    static int picto(RecyclerView feed, String firstName) {
        return shadowOf(((ImageView) tile(feed, firstName).findViewById(R.id.mainListPicto)).getDrawable()).getCreatedFromResId();
    }

    static void tapPicto(RecyclerView feed, String firstName) {
        tile(feed, firstName).findViewById(R.id.mainListPicto).performClick();
        // Past the redraw and its change animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void waitForCount(final RecyclerView feed, final int count) throws Exception {
        waitFor(count + " members in the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= count);
    }

    /**
     * The first names shown by the feed's tiles, in order.
     */
    @SuppressWarnings("unchecked")
    static List<String> names(RecyclerView feed) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = feed.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.mainListName)).getText().toString().split(",")[0]);
        }
        return names;
    }

    /**
     * A finger dragged down the refresh layout. The spinner then settles; Robolectric runs its
     * animation without View.onAnimationEnd, where Android hands the end on to the layout (which
     * then calls the refresh listener), so the test hands it on.
     */
    static void pull(View layout) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        View spinner = null;
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            if (!(((ViewGroup) layout).getChildAt(i) instanceof RecyclerView)) {
                spinner = ((ViewGroup) layout).getChildAt(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        onAnimationEnd.invoke(spinner);
    }
}

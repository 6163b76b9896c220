/*
 * Robolectric tests of the chat room list on MainActivity's second tab, run against a live
 * backend. Rooms, matches and messages are built on the server through Members and Backend before
 * a member signs in, and the tests then poll the ListView and the tab's count badge. The tests
 * check the order of the rooms, how unread rooms are shown, and that opening a room marks it read.
 * They also check that rooms load again after leaving while a network failure blocked them, and
 * that a recycled row loses the previous member's picture. The helpers text and background read a
 * row's text and background color.
 */
package net.jalvivia.android.fresh.screen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.ChatActivity;
import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.Members;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BalFragmentTest extends AppTest {

    /**
     * Bob is the room's "user" with Ann, who wrote last and whom he has not read, and the
     * "targetUser" with Carl, whom he has read; Carl's room was touched last but its message is
     * older, so Ann's comes first.
     */
    @Test
    public void listsEachRoomWithTheOtherMemberItsLastMessageAndTheReaderSideUnreadState() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        JSONObject carl = Members.create("Carl");
        // Each room's match is created before its message, and the message belongs to that room.
        String carlRoom = Members.match(bob, carl);
        JSONObject older = Members.message(carl, bob, carlRoom, "See you");
        String annRoom = Members.match(ann, bob);
        JSONObject newer = Members.message(ann, bob, annRoom, "Hi Bob");
        // The rooms are updated in this order, so the room with the older message is updated last;
        // the list must still sort by message, not by room update.
        for (String[] room : new String[][] {{annRoom, newer.getString("objectId")}, {carlRoom, older.getString("objectId")}}) {
            // Both rooms get the same flags. Which flag applies depends on which side of the room
            // the reader is on, so one room ends up unread and the other read for the signed-in
            // member.
            Backend.update("ChatRoom", room[0], new JSONObject().put("lastMessage", Backend.pointer("Message", room[1]))
                    .put("userHasRead", false).put("targetUserHasRead", true));
        }
        Members.signIn(bob);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView rooms = home.get().findViewById(R.id.lvBal);
        final TextView badge = ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(1).getCustomView().findViewById(R.id.countText);
        // The badge reads "1" because exactly one of the two rooms is unread.
        waitFor("the rooms", () -> rooms.getAdapter().getCount() == 2 && "1".equals(badge.getText().toString()));
        // A null convertView makes the adapter build new rows, whatever the ListView has laid out.
        View first = rooms.getAdapter().getView(0, null, rooms);
        View second = rooms.getAdapter().getView(1, null, rooms);
        assertEquals("Ann Hi Bob", text(first, R.id.tvName) + " " + text(first, R.id.tvLastMessage));
        // An unread row has a white background; a read row has the bg_bal color read at 434.
        assertEquals(Color.WHITE, background(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivOnline).getVisibility());
        assertEquals("Carl", text(second, R.id.tvName));
        int read = home.get().getResources().getColor(R.color.bg_bal);
        assertEquals(read, background(second));

        // Clicking position 0 starts ChatActivity with that room's id as EXTRA_ROOMID.
        rooms.performItemClick(first, 0, 0);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(annRoom, opened.getStringExtra(ChatActivity.EXTRA_ROOMID));
        // The list is paused while the chat opens and resumed afterwards, so the resume reloads
        // the rooms. The chat sets userHasRead on the server, which clears the badge and recolors
        // the row.
        home.pause();
        Robolectric.buildActivity(ChatActivity.class, opened).setup();
        waitFor("the room read", () -> Backend.get("ChatRoom", annRoom).getBoolean("userHasRead"));
        home.resume();
        waitFor("no unread room", () -> badge.getText().length() == 0);
        assertEquals(read, background(rooms.getAdapter().getView(0, null, rooms)));
    }

    /**
     * Bob leaves the screen while the rooms cannot load (no network: the query waits to retry)
     * and comes back with the network: the room is listed.
     */
    @Test
    public void roomsLoadOnReturnAfterLeavingWhileTheyCouldNotLoad() throws Exception {
        AtomicInteger failed = new AtomicInteger();
        AtomicBoolean offline = new AtomicBoolean(true);
        // The interceptor passed to AppTest's network helper throws an IOException for ChatRoom
        // requests while offline is true, counting each failure; all other requests go through.
        network(chain -> {
            if (offline.get() && chain.getRequest().getUrl().contains("classes/ChatRoom")) {
                failed.incrementAndGet();
                throw new IOException("offline");
            }
            return chain.proceed(chain.getRequest());
        });
        JSONObject bob = Members.create("Bob");
        Members.match(Members.create("Ann"), bob);
        Members.signIn(bob);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // At least one load must have failed before the screen is left; otherwise the test would
        // not cover a load that could not finish.
        waitFor("a failed load", () -> failed.get() > 0);
        home.pause();
        // The network comes back only while the screen is paused, so only the resume can load the
        // room.
        offline.set(false);
        home.resume();
        final ListView rooms = home.get().findViewById(R.id.lvBal);
        waitFor("the room", () -> rooms.getAdapter().getCount() == 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // The cast fails if the row's background is not a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.bal_item_view).getBackground()).getColor();
    }

    /**
     * A row showing Ann's picture, reused for Carl who has none, shows no picture.
     */
    @Test
    public void aReusedRowDropsThePictureOfTheMemberItShowedBefore() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        // The picture file is saved under the first member's session before that member's
        // profilePictureSmall is pointed at it.
        ParseUser.become(ann.getString("sessionToken"));
        ParseFile png = new ParseFile("ann.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        png.save();
        // The field is written in Parse's JSON form for a file, with the name and url the saved
        // file received.
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("profilePictureSmall",
                new JSONObject().put("__type", "File").put("name", png.getName()).put("url", png.getUrl())));
        Members.match(ann, bob);
        Members.match(Members.create("Carl"), bob);
        Members.signIn(bob);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView rooms = home.findViewById(R.id.lvBal);
        // getChildCount counts the rows that are laid out, so the wait ends only once both rows
        // are actually on screen.
        waitFor("the rooms", () -> rooms.getChildCount() == 2);
        // This test does not fix the order of the two rooms, so the row showing the first member
        // is found by name.
        int annRow = text(rooms.getChildAt(0), R.id.tvName).equals("Ann") ? 0 : 1;
        View row = rooms.getChildAt(annRow);
        ImageView picture = row.findViewById(R.id.ivProfile);
        // The picture loads asynchronously, so the test waits until the image view holds a
        // drawable.
        waitFor("Ann's picture", () -> picture.getDrawable() != null);
        // Handing the first member's row back as convertView for the other position reuses it the
        // way the list recycles rows; the picture must then be cleared.
        rooms.getAdapter().getView(1 - annRow, row, rooms);
        assertEquals("Carl", text(row, R.id.tvName));
        assertNull(picture.getDrawable());
    }
}

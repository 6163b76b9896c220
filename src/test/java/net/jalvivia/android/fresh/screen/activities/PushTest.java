package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.parse.ParsePushBroadcastReceiver;

import java.util.List;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTest {

    private final Members.Wait wait = AppTest::waitFor;

    @Before
    public void freshBadges() throws Exception {
        Members.resetBadges();
    }

    @Test
    public void aMutualLikeShowsTheMatchAndItsFirstMessageLandsInTheRoom() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        Members.signIn(bob, wait);
        Members.registerDevice(bob, wait);
        String roomId = Members.match(ann, bob);

        JSONObject push = Members.pushesTo(bob, "NewMutualMatch", 1, wait).get(0);
        assertEquals(1, push.getInt("numSent"));
        Members.deliver(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE, push.getJSONObject("payload"));
        Intent intent = Members.nextStarted(MatchActivity.class);
        assertEquals(ann.getString("objectId"), intent.getStringExtra(MatchActivity.EXTRA_OTHERUSERID));
        assertEquals(roomId, intent.getStringExtra(MatchActivity.EXTRA_CHATROOMID));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.mutualmatch), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        assertTrue(match.mediaPlayer.isPlaying());
        assertEquals("+" + BusinessUtils.configuration.getMutualMatchGain(), match.pointsMutualMatchText.getText().toString());
        waitFor("the other member", () -> match.mTargetUser != null);
        match.mMessageEditText.setText("Hi Ann!");
        match.mSendImageView.performClick();
        waitFor("the message sent", match::isFinishing);
        JSONArray messages = Backend.find("Message", new JSONObject().put("chatRoomId", roomId));
        assertEquals("Hi Ann!", messages.getJSONObject(0).getString("body"));
        assertEquals(bob.getString("objectId"), messages.getJSONObject(0).getJSONObject("user").getString("objectId"));

        // Ann's like had been pushed too: opening it shows her profile.
        Members.deliver(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN, Members.pushesTo(bob, "Like", 1, wait).get(0).getJSONObject("payload"));
        Robolectric.buildActivity(MainActivity.class, Members.nextStarted(MainActivity.class)).create();
        assertEquals(ann.getString("objectId"), Members.nextStarted(BetterProfileActivity.class).getStringExtra(BetterProfileActivity.EXTRA_USERID));
    }

    @Test
    public void aChatPushOpensThatChatUntilTheChannelIsSwitchedOff() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(bob, wait);
        Members.registerDevice(bob, wait);

        Members.message(ann, bob, roomId, "Are you there?");
        JSONObject push = Members.pushesTo(bob, "NewChatMessage", 1, wait).get(0);
        assertEquals(1, push.getInt("numSent"));
        Members.deliver(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN, push.getJSONObject("payload"));
        Intent main = Members.nextStarted(MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent opened = Members.nextStarted(ChatActivity.class);
        assertEquals(roomId, opened.getStringExtra(ChatActivity.EXTRA_ROOMID));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        final RecyclerView messages = chat.findViewById(R.id.rvChat);
        waitFor("the message", () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.mMessageSwitch.setChecked(false);
        settings.onBackPressed();
        waitFor("the settings saved", settings::isFinishing);
        Members.message(ann, bob, roomId, "Hello?");
        List<JSONObject> pushes = Members.pushesTo(bob, "NewChatMessage", 2, wait);
        assertEquals(0, pushes.get(1).getInt("numSent"));
    }

    @Test
    public void eachPushTypeOpensItsScreenAndCountsWhereItShows() throws Exception {
        String[][] routes = {
                {"Like", "u1", null, BetterProfileActivity.class.getName(), "EXTRA_USERID", "u1"},
                {"MutualMatchNewPhoto", "u2", null, BetterProfileActivity.class.getName(), "EXTRA_USERID", "u2"},
                {"NewMutualMatch", "u3", "r3", ChatActivity.class.getName(), "EXTRA_ROOMID", "r3"},
                {"NewChatMessage", null, "r4", ChatActivity.class.getName(), "EXTRA_ROOMID", "r4"},
                {"Other", null, null, MainActivity.class.getName(), "EXTRA_ROOMID", null}};
        for (String[] route : routes) {
            Members.deliver(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN, new JSONObject()
                    .put("pushType", route[0]).put("userId", route[1]).put("roomId", route[2]));
            Intent main = Members.nextStarted(MainActivity.class);
            assertTrue(main.getBooleanExtra(MainActivity.EXTRA_FROM_PUSH, false));
            Robolectric.buildActivity(MainActivity.class, main).create();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(route[0], route[3], opened.getComponent().getClassName());
            assertEquals(route[0], route[5], opened.getStringExtra(route[4]));
        }

        BadgeManager badges = BadgeManager.getInstance(RuntimeEnvironment.getApplication());
        final int[] changes = new int[2];
        badges.registerMessageReceiver(() -> changes[0]++);
        badges.registerNotificationReceiver(() -> changes[1]++);
        int notifications = badges.getNotifCounter();
        for (String type : new String[] {"Like", "MutualMatchNewPhoto", "NewChatMessage"}) {
            Members.deliver(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE, new JSONObject().put("pushType", type).put("alert", type));
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(notifications + 2, badges.getNotifCounter());
        assertEquals(1, changes[0]);
        assertEquals(2, changes[1]);
    }
}

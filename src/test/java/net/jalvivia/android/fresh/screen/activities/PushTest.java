/*
 * Checks that pushes delivered to the app, through the Parse push broadcast actions RECEIVE and
 * OPEN, start the right screens with the right extras. The tests also check how the match screen
 * sends a first message. Each test puts members and their match on the backend, then reads back
 * the pushes sent to one member and delivers their payloads. It follows the chain of started
 * activities in order: an OPEN delivery starts MainActivity, and only creating that MainActivity
 * starts the target screen. The tests share the backend configuration in BusinessUtils and the
 * BadgeManager instance.
 */
package net.jalvivia.android.fresh.screen.activities;

import static com.parse.ParsePushBroadcastReceiver.ACTION_PUSH_OPEN;
import static com.parse.ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

    @Test
    public void aMutualLikeShowsTheMatchAndItsFirstMessageLandsInTheRoom() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        Members.signIn(bob);
        // Bob's device is registered before the match, so the match push has a device to reach;
        // the numSent of 1 below counts it.
        Members.registerDevice(bob);
        String roomId = Members.match(ann, bob);

        JSONObject push = Members.pushesTo(bob, "NewMutualMatch", 1).getJSONObject(0);
        assertEquals(1, push.getInt("numSent"));
        // A RECEIVE delivery of the match push starts MatchActivity by itself, with no
        // MainActivity in between.
        Members.deliver(ACTION_PUSH_RECEIVE, push.getJSONObject("payload"));
        Intent intent = Members.nextStarted(MatchActivity.class);
        assertEquals(ann.getString("objectId"), intent.getStringExtra(MatchActivity.EXTRA_OTHERUSERID));
        assertEquals(roomId, intent.getStringExtra(MatchActivity.EXTRA_CHATROOMID));
        final MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        assertTrue(match.mediaPlayer.isPlaying());
        // The points text is the configured mutual-match gain with a plus sign; a gain of 5 would
        // read "+5".
        assertEquals("+" + BusinessUtils.configuration.getMutualMatchGain(), match.pointsMutualMatchText.getText().toString());
        // The other member is loaded in the background, so continuing before she is known would
        // act on a null target.
        waitFor("the other member", () -> match.mTargetUser != null);
        match.mContinueTextView.performClick();
        // Running the main looper lets the posted start of MainActivity happen before the
        // started-activity queue is read.
        shadowOf(getMainLooper()).idle();
        assertNotNull(Members.nextStarted(MainActivity.class));
        match.mMessageEditText.setText("Hi Ann!");
        match.mSendImageView.performClick();
        // The screen finishes only once the message is saved, so the query by room id below can
        // find it.
        waitFor("the message sent", match::isFinishing);
        JSONObject message = Backend.find("Message", new JSONObject().put("chatRoomId", roomId)).getJSONObject(0);
        assertEquals("Hi Ann!", message.getString("body"));
        assertEquals(bob.getString("objectId"), message.getJSONObject("user").getString("objectId"));

        // Ann's like had been pushed too: opening it shows her profile.
        Members.deliver(ACTION_PUSH_OPEN, Members.pushesTo(bob, "Like", 1).getJSONObject(0).getJSONObject("payload"));
        // Creating MainActivity with the intent the OPEN delivery started is what routes on to the
        // profile.
        Robolectric.buildActivity(MainActivity.class, Members.nextStarted(MainActivity.class)).create();
        assertEquals(ann.getString("objectId"), Members.nextStarted(BetterProfileActivity.class).getStringExtra(BetterProfileActivity.EXTRA_USERID));
    }

    @Test
    public void aFirstMessageThatFailsIsKeptAndAScreenLeftEarlyLoadsNoPhoto() throws Exception {
        JSONObject ann = Members.create("Ann");
        // Ann's photo file is made now, before Bob exists; its image object is put on her row only
        // later.
        Object photo = ProfileSeed.photo(ann, 0).get("image");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(bob);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class)
                .putExtra(MatchActivity.EXTRA_OTHERUSERID, ann.getString("objectId")).putExtra(MatchActivity.EXTRA_CHATROOMID, roomId);

        // The network drops as Bob sends his first message: it stays, to be sent again.
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        waitFor("Ann", () -> match.mTargetUser != null);
        // From here on saves fail, so the send below gets an error instead of a stored message.
        ChatActivityTest.failSaves();
        match.mMessageEditText.setText("Hi Ann!");
        match.mSendImageView.performClick();
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(match.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
        assertFalse(match.isFinishing());
        assertEquals("Hi Ann!", match.mMessageEditText.getText().toString());
        // The typed text stays in the field and the send button is clickable again, so the same
        // message can be sent once more.
        assertTrue(match.mSendImageView.isClickable());

        // Left before Ann, now with a photo, is found: her photo is not loaded into the gone screen.
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("profilePictureSmall", photo));
        // The screen is created and destroyed at once, and the wait lets Ann's lookup finish on
        // the destroyed screen. The test passes when that late result lands without an exception.
        MatchActivity gone = Robolectric.buildActivity(MatchActivity.class, intent).create().destroy().get();
        waitFor("Ann", () -> gone.mTargetUser != null);
    }

    @Test
    public void aChatPushOpensThatChatUntilTheChannelIsSwitchedOff() throws Exception {
        JSONObject ann = Members.create("Ann");
        JSONObject bob = Members.create("Bob");
        String roomId = Members.match(ann, bob);
        Members.signIn(bob);
        Members.registerDevice(bob);

        // Ann's message in the shared room is what makes the NewChatMessage push to Bob.
        Members.message(ann, bob, roomId, "Are you there?");
        JSONObject push = Members.pushesTo(bob, "NewChatMessage", 1).getJSONObject(0);
        assertEquals(1, push.getInt("numSent"));
        Members.deliver(ACTION_PUSH_OPEN, push.getJSONObject("payload"));
        Robolectric.buildActivity(MainActivity.class, Members.nextStarted(MainActivity.class)).create();
        assertEquals(roomId, Members.nextStarted(ChatActivity.class).getStringExtra(ChatActivity.EXTRA_ROOMID));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.mMessageSwitch.setChecked(false);
        // Going back saves the switched-off message setting; finishing marks the save as done.
        settings.onBackPressed();
        waitFor("the settings saved", settings::isFinishing);
        Members.message(ann, bob, roomId, "Hello?");
        JSONArray pushes = Members.pushesTo(bob, "NewChatMessage", 2);
        // Two chat pushes now exist, and their numSent values add up to 1 (1 for the first and 0
        // for the second), so the second reached no device.
        assertEquals(1, pushes.getJSONObject(0).getInt("numSent") + pushes.getJSONObject(1).getInt("numSent"));
    }

    @Test
    public void eachPushTypeOpensItsScreenAndCountsWhereItShows() throws Exception {
        // Each pair maps a pushType to the screen an OPEN delivery should lead to; "Other" stays
        // on MainActivity.
        Object[][] routes = {{"Like", BetterProfileActivity.class}, {"MutualMatchNewPhoto", BetterProfileActivity.class},
                {"NewMutualMatch", ChatActivity.class}, {"NewChatMessage", ChatActivity.class}, {"Other", MainActivity.class}};
        for (Object[] route : routes) {
            // The ids carry the push type so each extra can be traced back to its route; "Like"
            // sends userId "uLike" and roomId "rLike".
            Members.deliver(ACTION_PUSH_OPEN, new JSONObject().put("pushType", route[0]).put("userId", "u" + route[0]).put("roomId", "r" + route[0]));
            Intent main = Members.nextStarted(MainActivity.class);
            assertTrue(main.getBooleanExtra(MainActivity.EXTRA_FROM_PUSH, false));
            Robolectric.buildActivity(MainActivity.class, main).create();
            // After MainActivity is created, the next started activity is the routed screen, or
            // MainActivity itself for "Other".
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
            if (route[1] != MainActivity.class) {
                boolean chat = route[1] == ChatActivity.class;
                // Chat routes must pass the room id and the others the user id; NewChatMessage
                // must give EXTRA_ROOMID "rNewChatMessage".
                assertEquals((chat ? "r" : "u") + route[0], opened.getStringExtra(chat ? "EXTRA_ROOMID" : "EXTRA_USERID"));
            }
        }

        BadgeManager badges = BadgeManager.getInstance(RuntimeEnvironment.getApplication());
        // One array holds both counts because the listener lambdas can only use effectively final
        // locals; index 0 is for messages and index 1 for notifications.
        final int[] changes = new int[2];
        badges.registerMessageReceiver(() -> changes[0]++);
        badges.registerNotificationReceiver(() -> changes[1]++);
        for (String type : new String[] {"Like", "MutualMatchNewPhoto", "NewChatMessage"}) {
            Members.deliver(ACTION_PUSH_RECEIVE, new JSONObject().put("pushType", type).put("alert", type));
        }
        // Of the three RECEIVE deliveries, two raise the notification counter and fire the
        // notification listener, and one fires the message listener.
        assertEquals(2, badges.getNotifCounter());
        assertEquals(1, changes[0]);
        assertEquals(2, changes[1]);
    }
}

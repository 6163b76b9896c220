package net.jalvivia.android.fresh.screen.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParsePushBroadcastReceiver;


import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Members, matches, messages and pushes for the tests (an AppTest for its waitFor). */
public abstract class Members extends AppTest {

    /** A member whose profile is complete and whose photo is fresh. */
    public static JSONObject create(String firstName) throws Exception {
        long now = System.currentTimeMillis();
        return Backend.createMember("w5-" + firstName + "-" + System.nanoTime(), new JSONObject()
                .put("firstname", firstName).put("lookingFor", 3)
                .put("birthDate", Backend.date(now - 25L * 365 * 24 * 3600 * 1000))
                .put("location", Backend.geoPoint(48.85, 2.35))
                .put("minAge", 18).put("maxAge", 60)
                .put("photoDate", Backend.date(now)));
    }

    public static JSONObject pointer(JSONObject member) throws Exception {
        return Backend.pointer("_User", member.getString("objectId"));
    }

    /** Both like each other: the server opens their room; returns its id. */
    public static String match(JSONObject first, JSONObject second) throws Exception {
        Backend.create("Wink", new JSONObject().put("fromUser", pointer(first)).put("toUser", pointer(second)));
        Backend.create("Wink", new JSONObject().put("fromUser", pointer(second)).put("toUser", pointer(first)));
        return Backend.find("ChatRoom", new JSONObject().put("user", pointer(second))).getJSONObject(0).getString("objectId");
    }

    /** A text message as the sender's device saves it, readable by both. */
    public static JSONObject message(JSONObject from, JSONObject to, String roomId, String body) throws Exception {
        JSONObject acl = new JSONObject()
                .put(from.getString("objectId"), new JSONObject().put("read", true))
                .put(to.getString("objectId"), new JSONObject().put("read", true));
        return Backend.create("Message", new JSONObject().put("user", pointer(from)).put("targetUser", pointer(to))
                .put("body", body).put("chatRoomId", roomId).put("ACL", acl));
    }

    /**
     * Signs the member in on this device, with the configuration the start screen loads; the
     * device plays whatever sound it is given (the song previews are served by nothing here).
     */
    public static void signIn(JSONObject member) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        AppTest.signIn(member);
    }

    /**
     * The app registers this device's installation for the member; then the device's push
     * service (GCM, not on this machine) gives it its token, as Parse's GCM registration would.
     */
    public static void registerDevice(JSONObject member) throws Exception {
        BusinessUtils.initiateUser();
        JSONObject where = new JSONObject().put("user", pointer(member));
        waitFor("the installation", () -> Backend.find("_Installation", where).length() == 1);
        String id = Backend.find("_Installation", where).getJSONObject(0).getString("objectId");
        Backend.update("_Installation", id, new JSONObject().put("deviceToken", "gcm-" + id));
    }

    /** The server's pushes of that type to the member, once there are that many: payload and numSent. */
    public static JSONArray pushesTo(JSONObject member, String pushType, int count) throws Exception {
        JSONObject where = new JSONObject().put("status", "succeeded")
                .put("query", new JSONObject().put("$regex", member.getString("objectId")))
                .put("payload", new JSONObject().put("$regex", "\"" + pushType + "\""));
        waitFor(pushType + " pushed", () -> Backend.find("_PushStatus", where).length() >= count);
        JSONArray found = Backend.find("_PushStatus", where);
        for (int i = 0; i < found.length(); i++) {
            found.getJSONObject(i).put("payload", new JSONObject(found.getJSONObject(i).getString("payload")));
        }
        return found;
    }

    /** Hands the pushed data to the app as the device does: Parse's push intent. */
    public static void deliver(String action, JSONObject data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }
}

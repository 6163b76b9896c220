package net.jalvivia.android.fresh.screen.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Members, matches and pushes for the chat, push and song tests.
 */
public final class Members {

    private Members() {
    }

    public interface Wait {
        void until(String what, Callable<Boolean> condition) throws Exception;
    }

    /** A member whose profile is complete and whose photo is fresh. */
    public static JSONObject create(String firstName) throws Exception {
        long now = System.currentTimeMillis();
        return Backend.createMember("w5-" + firstName + "-" + System.nanoTime(), new JSONObject()
                .put("firstname", firstName).put("lookingFor", 3).put("genderWoman", true)
                .put("birthDate", Backend.date(now - 25L * 365 * 24 * 3600 * 1000))
                .put("location", Backend.geoPoint(48.85, 2.35))
                .put("minAge", 18).put("maxAge", 60).put("points", 100)
                .put("photoDate", Backend.date(now)));
    }

    public static JSONObject pointer(JSONObject member) throws Exception {
        return Backend.pointer("_User", member.getString("objectId"));
    }

    /** Both like each other: the server opens their room; returns its id. */
    public static String match(JSONObject first, JSONObject second) throws Exception {
        Backend.create("Wink", new JSONObject().put("fromUser", pointer(first)).put("toUser", pointer(second)));
        Backend.create("Wink", new JSONObject().put("fromUser", pointer(second)).put("toUser", pointer(first)));
        JSONArray rooms = Backend.find("ChatRoom", new JSONObject().put("user", pointer(second)));
        return rooms.getJSONObject(0).getString("objectId");
    }

    /** The badge counters and listeners are app-wide: each test starts with its own. */
    public static void resetBadges() throws Exception {
        Field badges = BadgeManager.class.getDeclaredField("instance");
        badges.setAccessible(true);
        badges.set(null, null);
    }

    /** A text message as the sender's device saves it (read by both of them); returns its JSON. */
    public static JSONObject message(JSONObject from, JSONObject to, String roomId, String body) throws Exception {
        JSONObject acl = new JSONObject()
                .put(from.getString("objectId"), new JSONObject().put("read", true))
                .put(to.getString("objectId"), new JSONObject().put("read", true));
        return Backend.create("Message", new JSONObject().put("user", pointer(from)).put("targetUser", pointer(to))
                .put("body", body).put("chatRoomId", roomId).put("ACL", acl));
    }

    /** Signs the member in on this device, with the configuration the start screen loads. */
    public static void signIn(JSONObject member, Wait wait) throws Exception {
        ParseUser.become(member.getString("sessionToken"));
        BusinessUtils.loadConfiguration();
        wait.until("the configuration", () -> BusinessUtils.configuration != null);
    }

    /**
     * The app registers this device's installation for the member; then the device's push
     * service (GCM, not on this machine) gives it its token, as Parse's GCM registration would.
     */
    public static String registerDevice(JSONObject member, Wait wait) throws Exception {
        BusinessUtils.initiateUser();
        JSONObject where = new JSONObject().put("user", pointer(member));
        wait.until("the installation", () -> Backend.find("_Installation", where).length() == 1);
        String id = Backend.find("_Installation", where).getJSONObject(0).getString("objectId");
        Backend.update("_Installation", id, new JSONObject().put("deviceToken", "gcm-" + id));
        return id;
    }

    /**
     * The server's pushes of that type to the member, oldest first, once there are that many:
     * each with its data (payload) and how many installations it reached (numSent).
     */
    public static List<JSONObject> pushesTo(JSONObject member, String pushType, int count, Wait wait) throws Exception {
        JSONObject where = new JSONObject()
                .put("query", new JSONObject().put("$regex", member.getString("objectId")))
                .put("payload", new JSONObject().put("$regex", "\"" + pushType + "\""))
                .put("status", "succeeded");
        wait.until(pushType + " pushed", () -> Backend.find("_PushStatus", where).length() >= count);
        JSONArray found = Backend.find("_PushStatus", where);
        List<JSONObject> statuses = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            statuses.add(found.getJSONObject(i).put("payload", new JSONObject(found.getJSONObject(i).getString("payload"))));
        }
        statuses.sort(Comparator.comparing((JSONObject status) -> status.optString("createdAt")));
        return statuses;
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

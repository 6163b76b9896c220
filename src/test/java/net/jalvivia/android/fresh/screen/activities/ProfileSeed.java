package net.jalvivia.android.fresh.screen.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Base64;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Members and their photos for the profile tests, left on the backend as the app leaves them
 * (photos as the selfie screen saves them), all at one place of their own so that a feed
 * shows only them.
 */
public abstract class ProfileSeed extends AppTest {

    protected static final long HOUR = 3600000L;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Somewhere in the North Pacific, away from the places of the feed's tests. */
    private final double latitude = 10 + Math.random() * 30;
    private final double longitude = -170 + Math.random() * 40;

    /** A member 30 years old looking for both, whose last photo is hoursAgo old. */
    protected JSONObject member(String name, boolean woman, double hoursAgo) throws Exception {
        JSONObject user = Backend.createMember("w4-" + System.nanoTime(), new JSONObject()
                .put("firstname", name).put("genderWoman", woman).put("points", 100).put("lookingFor", 3)
                .put("minAge", 18).put("maxAge", 40).put("searchDistance", 10)
                .put("birthDate", Backend.date(System.currentTimeMillis() - 30L * 366 * 24 * HOUR))
                .put("location", Backend.geoPoint(latitude, longitude)));
        JSONObject photo = photo(user, hoursAgo);
        Backend.update("_User", user.getString("objectId"), new JSONObject()
                .put("photoDate", photo.get("photoDate"))
                .put("lastPhoto", Backend.pointer("Photos", photo.getString("objectId"))));
        return user.put("firstname", name);
    }

    /** A photo of the member, hoursAgo old, its image uploaded by the member. */
    protected static JSONObject photo(JSONObject user, double hoursAgo) throws Exception {
        String id = user.getString("objectId");
        ParseUser.become(user.getString("sessionToken"));
        ParseFile file = new ParseFile("photo.png", PNG);
        file.save();
        JSONObject image = new JSONObject().put("__type", "File").put("name", file.getName()).put("url", file.getUrl());
        JSONObject acl = new JSONObject().put("*", new JSONObject().put("read", true))
                .put(id, new JSONObject().put("read", true).put("write", true));
        JSONObject fields = new JSONObject()
                .put("user", Backend.pointer("_User", id)).put("image", image).put("thumbnail", image)
                .put("photoDate", Backend.date(System.currentTimeMillis() - (long) (hoursAgo * HOUR)))
                .put("photoWidth", 600).put("photoHeight", 800).put("freezerCount", 3).put("ACL", acl);
        return fields.put("objectId", Backend.create("Photos", fields).getString("objectId"));
    }

    protected static JSONObject create(String className, JSONObject fields) throws Exception {
        return Backend.create(className, fields);
    }

    protected static JSONObject pointer(JSONObject user) throws Exception {
        return Backend.pointer("_User", user.getString("objectId"));
    }


    /** Opens a member's profile as the feed does, once the member is shown. */
    protected static BetterProfileActivity openProfile(JSONObject user) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetterProfileActivity.class)
                .putExtra("EXTRA_USERID", user.getString("objectId"));
        BetterProfileActivity activity = Robolectric.buildActivity(BetterProfileActivity.class, intent).setup().get();
        String name = user.getString("firstname");
        waitFor("the profile of " + name, () -> name.contentEquals(text(activity, R.id.expandedNameTextView)));
        return activity;
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    protected static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}

package net.jalvivia.android.fresh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.StarterActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Members seeded on the backend around a place of their own (so that members of other tests stay
 * out of reach) and deleted after the test, and the home screen reached as the app reaches it.
 */
public final class Members {

    /**
     * A place of this test: somewhere in the southern Atlantic and Indian oceans, where no member
     * lives but those of the tests.
     */
    public final double latitude = -55 + Math.random() * 20;
    public final double longitude = -30 + Math.random() * 130;

    private final List<String> created = new ArrayList<>();

    /**
     * A member of the given age and gender, kilometres north of the place, with a photo of an hour
     * ago; extra fields are added or replace these. Returns objectId and sessionToken.
     */
    public JSONObject create(String firstName, boolean woman, int age, double kilometers, JSONObject extra) throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        birth.add(Calendar.DAY_OF_YEAR, -100);
        JSONObject fields = new JSONObject()
                .put("firstname", firstName).put("genderWoman", woman).put("lookingFor", woman ? 2 : 1)
                .put("birthDate", Backend.date(birth.getTimeInMillis()))
                .put("location", Backend.geoPoint(latitude + kilometers / 111.19, longitude))
                .put("photoDate", Backend.date(System.currentTimeMillis() - 3600000));
        for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, extra.get(key));
        }
        JSONObject member = Backend.createMember("w2-" + System.nanoTime(), fields);
        created.add(member.getString("objectId"));
        return member;
    }

    /**
     * Deletes the members created here, so that no later run finds them around its own place.
     */
    public void delete() throws Exception {
        for (String id : created) {
            Backend.delete("_User", id);
        }
        created.clear();
    }

    /**
     * Signs the member in and launches the app: the start screen loads the configuration and opens
     * the home screen, whose controller is returned.
     */
    public static ActivityController<MainActivity> startHome(JSONObject member) throws Exception {
        ParseUser.become(member.getString("sessionToken"));
        Robolectric.buildActivity(StarterActivity.class).setup();
        final Intent[] next = new Intent[1];
        AppTest.waitFor("the home screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}

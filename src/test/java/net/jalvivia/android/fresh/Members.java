package net.jalvivia.android.fresh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseUser;

import java.util.Calendar;
import java.util.concurrent.Callable;

import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.StarterActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Members seeded on the backend around a place of their own (so that members left by other tests
 * stay out of reach), and the home screen reached as the app reaches it.
 */
public final class Members {

    /**
     * A place of this run: somewhere in the southern Pacific, far from every other run's.
     */
    public final double latitude = -50 + Math.random() * 40;
    public final double longitude = -170 + Math.random() * 60;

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
        return Backend.createMember("w2-" + System.nanoTime(), fields);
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

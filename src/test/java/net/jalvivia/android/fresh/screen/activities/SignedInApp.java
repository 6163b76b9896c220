package net.jalvivia.android.fresh.screen.activities;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;

import org.json.JSONObject;

/**
 * Tests of a member who has signed up and completed the profile, as the start leaves the app.
 */
public abstract class SignedInApp extends AppTest {

    /**
     * A new member with a complete profile and the given points; returns objectId and
     * sessionToken.
     */
    protected static JSONObject newMember(int points) throws Exception {
        return Backend.createMember("w3-" + System.nanoTime(), new JSONObject().put("points", points)
                .put("lookingFor", 1).put("genderWoman", false).put("firstname", "Tom")
                .put("birthDate", Backend.date(System.currentTimeMillis() - 25 * 365 * 24 * 3600 * 1000L))
                .put("location", Backend.geoPoint(48.85, 2.35))
                .put("minAge", 18).put("maxAge", 40).put("searchDistance", 100));
    }
}

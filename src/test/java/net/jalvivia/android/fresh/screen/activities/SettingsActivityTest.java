/*
 * Checks that the settings screen shows a member's saved choices and turns taps and drags into
 * changes. On leaving, those changes must be found on the member's server row, on the device
 * installation and in the shared preferences. Each test starts a fresh member with signIn, which
 * also sets memberId for saved() and loads the configuration the screen reads its bounds from, so
 * signIn must come before both. Drags on the range bars are made with real touch events rather
 * than setters, so the bars' own tick rounding and listeners run. The tests also cover the
 * location picker, the mail and terms links, log out, account deletion, the no-user defaults and
 * the clamping of stored values.
 */
package net.jalvivia.android.fresh.screen.activities;

import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.app;
import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.click;
import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.io.IOException;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19: the settings screen of a signed-in member.
 */
public class SettingsActivityTest extends AppTest {

    /**
     * Set by signIn and read by saved(); a second signIn in the same test replaces it.
     */
    private String memberId;

    /** Signs in a complete member and loads the configuration as the start does. */
    private void signIn(int lookingFor, int minAge, int maxAge, int searchDistance) throws Exception {
        // nanoTime keeps each created member's name distinct across tests and runs.
        JSONObject member = Backend.createMember("w1-" + System.nanoTime(), new JSONObject()
                .put("lookingFor", lookingFor).put("minAge", minAge).put("maxAge", maxAge).put("searchDistance", searchDistance)
                .put("birthDate", Backend.date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000))
                .put("photoDate", Backend.date(System.currentTimeMillis() - 3600 * 1000))
                .put("location", Backend.geoPoint(48.8566, 2.3522)));
        memberId = member.getString("objectId");
        ParseUser.become(member.getString("sessionToken"));
        // The configuration loads in the background; the settings screen depends on it, so the
        // method waits until it is set.
        BusinessUtils.loadConfiguration(null);
        waitFor("the configuration", () -> BusinessUtils.configuration != null);
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private JSONObject saved() throws Exception {
        return Backend.get("_User", memberId);
    }

    /** Drags a pin of the bar from one tick to another, as a finger would. */
    private static void slide(RangeBar bar, int ticks, int from, int to) {
        // The pin radius is taken as 8 dp. The first tick sits one radius inside the left padding,
        // and the ticks are spread evenly over the remaining width.
        float radius = 8 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius;
        // With a width of 500, no padding, density 1 and 38 ticks: radius 8, left 8, step (500 - 8
        // - 8) / 37 ≈ 13.08, so tick 2 lies at about 34.2.
        float step = (bar.getWidth() - bar.getPaddingRight() - radius - left) / (ticks - 1);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The down event is on the starting tick, and the move and up events are on the target
            // tick, all at half the bar's height.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], left + (i == 0 ? from : to) * step, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void leave(SettingsActivity settings) throws Exception {
        // The back press saves the settings; the screen finishes only once that save is done.
        settings.onBackPressed();
        waitFor("the settings to be saved", settings::isFinishing);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work the positive button posted run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangedOnTheScreenAreOnTheServerAfterLeavingAndTheFeedReloads() throws Exception {
        // lookingFor 1 is girls only, so only the girl switch should be on.
        signIn(1, 20, 40, 100);
        SharedPreferences preferences = app().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Both flags are set to the opposite of what leaving should leave them, so the checks at
        // the end prove the screen wrote them.
        preferences.edit().putBoolean("homeTutorialDone", true).putBoolean("needToUpdateMainList", false).commit();

        // From the own profile's button.
        BetterProfileActivity profile = Robolectric.buildActivity(BetterProfileActivity.class,
                new Intent().putExtra(BetterProfileActivity.EXTRA_USERID, memberId)).setup().get();
        // The settings button gets its listener only after the own profile is loaded.
        waitFor("the settings button", () -> profile.fab.hasOnClickListeners());
        profile.fab.performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
        assertTrue(settings.mGirlSwitch.isChecked());
        assertFalse(settings.mBoySwitch.isChecked());
        assertEquals("20 to 40 years", text(settings, R.id.age_textview));
        assertEquals("Up to 100 km", text(settings, R.id.distance_textview));
        assertFalse(settings.mMessageSwitch.isChecked());

        click(settings, R.id.boySwitch);
        // The age bar's 38 ticks run from 18 to 55, so tick n is age 18 + n. Sliding from 2 to 7
        // raises the minimum from 20 to 25, and sliding from 22 to 17 lowers the maximum from 40
        // to 35.
        slide(settings.mAgeBar, 38, 2, 7);
        slide(settings.mAgeBar, 38, 22, 17);
        // The distance bar has one tick per km from 0 to 500, so this moves 100 km to 50 km.
        slide(settings.mDistanceBar, 501, 100, 50);
        click(settings, R.id.messageSwitch);
        click(settings, R.id.spotifyAutoSwitch);
        click(settings, R.id.tutoSwitch);
        assertEquals("25 to 35 years", text(settings, R.id.age_textview));
        assertEquals("Up to 50 km", text(settings, R.id.distance_textview));
        leave(settings);

        JSONObject member = saved();
        // Adding boys to girls gives 3, both.
        assertEquals(3, member.getInt("lookingFor"));
        assertEquals(25, member.getInt("minAge"));
        assertEquals(35, member.getInt("maxAge"));
        assertEquals(50, member.getInt("searchDistance"));
        JSONObject device = Backend.get("_Installation", ParseInstallation.getCurrentInstallation().getObjectId());
        // Turning the message switch on has set the Chat channel on the installation.
        assertTrue(device.getBoolean("Chat"));
        assertFalse(device.getBoolean("MutualMatch"));
        assertFalse(preferences.getBoolean("spotifyAutoPlay", true));
        // Switching the tutorial back on clears homeTutorialDone, and the changed search sets
        // needToUpdateMainList so the feed reloads.
        assertFalse(preferences.getBoolean("homeTutorialDone", true));
        assertTrue(preferences.getBoolean("needToUpdateMainList", false));
    }

    @Test
    @Config(shadows = ProfileCaptureActivityTest.DeviceGeocoder.class)
    public void aLocationPickedByNameOrFromTheDeviceIsSaved() throws Exception {
        signIn(1, 18, 40, 100);
        SettingsActivity settings = openSettings();

        // By name, location access not granted.
        click(settings, R.id.btn_change_position);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView city = picker.findViewById(R.id.location_edittext);
        // Confirm stays disabled until a typed name has been resolved to a place.
        assertFalse(picker.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ProfileCaptureActivityTest.pickSuggestion(city, "Bord");
        assertEquals("Bordeaux, France", city.getText().toString());
        waitFor("the place of the name", () -> picker.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        confirm();
        waitFor("Bordeaux on the server", () -> Math.abs(saved().getJSONObject("location").getDouble("latitude") - 44.8378) < 0.001);

        // From the device.
        ProfileCaptureActivityTest.deviceInLyon();
        click(settings, R.id.btn_change_position);
        AlertDialog devicePicker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The device picker fills in the device's city by itself; confirm is enabled once that
        // place is known.
        waitFor("the device's city", () -> devicePicker.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("Lyon, France", ((TextView) devicePicker.findViewById(R.id.location_edittext)).getText().toString());
        confirm();
        waitFor("the device's place on the server", () -> Math.abs(saved().getJSONObject("location").getDouble("latitude") - 45.75) < 0.0001);
    }

    @Test
    public void feedbackTermsLogOutAndDeleteAccount() throws Exception {
        signIn(2, 18, 40, 100);
        SettingsActivity settings = openSettings();
        click(settings, R.id.btn_advice);
        // The feedback button starts a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(settings, R.id.textCguSettings);
        // Each default is the opposite of the expected value, so a missing isCGU extra would fail
        // the check.
        assertTrue(nextStarted(CguActivity.class).getBooleanExtra("isCGU", false));
        click(settings, R.id.textPrivacySettings);
        assertFalse(nextStarted(CguActivity.class).getBooleanExtra("isCGU", true));

        // Log out: back to the sign-up.
        click(settings, R.id.btn_logout);
        confirm();
        assertNull(ParseUser.getCurrentUser());
        // With nobody signed in, MainActivity created after log out goes on to the sign-up screen.
        Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).create().start().resume();
        nextStarted(ProfileCaptureActivity.class);

        // Delete the account: the member is gone from the server.
        signIn(2, 18, 40, 100);
        click(openSettings(), R.id.textDeleteMyAccount);
        confirm();
        nextStarted(MainActivity.class);
        // A deleted member may come back as null or as an IOException carrying a 404; either one
        // counts as gone.
        waitFor("the deleted member", () -> {
            try {
                return saved() == null;
            } catch (IOException e) {
                return e.getMessage().contains("404");
            }
        });
    }

    @Test
    public void withNobodySignedInTheScreenOpensOnTheDefaultAges() throws Exception {
        BusinessUtils.loadConfiguration(null);
        waitFor("the configuration", () -> BusinessUtils.configuration != null);
        assertNull(ParseUser.getCurrentUser());
        // With no member, the age bar opens on its whole range, and its top tick reads as "55+".
        assertEquals("18 to 55+ years", text(openSettings(), R.id.age_textview));
    }

    @Test
    public void lookingForDistanceAndAgeFollowTheirBounds() throws Exception {
        // Ages outside the bar's 18 to 55 are brought inside it; 0 km is around me.
        signIn(2, 16, 60, 0);
        SettingsActivity settings = openSettings();
        assertFalse(settings.mGirlSwitch.isChecked());
        assertTrue(settings.mBoySwitch.isChecked());
        assertEquals("18 to 55+ years", text(settings, R.id.age_textview));
        assertEquals("Around me", text(settings, R.id.distance_textview));

        // Looking for: girls 1, boys 2, both 3, nobody 0.
        int[][] taps = {{R.id.girlSwitch, 3}, {R.id.boySwitch, 1}, {R.id.boySwitch, 3}, {R.id.girlSwitch, 2}, {R.id.boySwitch, 0}};
        for (int[] tap : taps) {
            click(settings, tap[0]);
            // Each tap changes the current user at once, before the screen is left.
            assertEquals(tap[1], ((User) ParseUser.getCurrentUser()).getLookingFor());
        }

        // The configured maximum distance means worldwide.
        slide(settings.mDistanceBar, 501, 0, 500);
        assertEquals("Worldwide", text(settings, R.id.distance_textview));
        leave(settings);
        JSONObject member = saved();
        // The clamped ages are what gets saved, not the 16 and 60 first stored.
        assertEquals(18, member.getInt("minAge"));
        assertEquals(55, member.getInt("maxAge"));
        assertEquals(500, member.getInt("searchDistance"));
        assertEquals(0, member.getInt("lookingFor"));
    }
}

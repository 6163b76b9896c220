/*
 * Walks the sign-up and profile capture, starting from the launcher or from home. The Facebook
 * account comes from system properties under facebook., and location and geocoding come from
 * Robolectric. Saved members are read back from _User by Facebook id. Each test clicks the step
 * buttons and polls until the capture container holds the expected step fragment, then checks the
 * saved member. Reflection reaches private fields of the activity and the place fragment where a
 * test must wait on the place lookup or break it.
 */
package net.jalvivia.android.fresh.screen.activities;

import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.app;
import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.click;
import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.launchToSignUp;
import static net.jalvivia.android.fresh.screen.activities.StarterActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.fragment.LoginFragment;
import net.jalvivia.android.fresh.screen.fragment.PlaceSelectionFragment;
import net.jalvivia.android.fresh.screen.fragment.SexSelectionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * J2 Facebook sign-in and profile import, J3 the profile steps, J4 the terms and privacy pages:
 * from the launcher, as new members would.
 */
public class ProfileCaptureActivityTest extends AppTest {

    /** The device's geocoder service: every position is in Lyon. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Lyon");
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    /**
     * Account field names, in the order facebookAccount fills them.
     */
    private static final String[] ACCOUNT = {"id", "first_name", "gender", "birthday", "email", "location"};

    @After
    public void forgetTheAccount() {
        // Clears all six properties, so an account, or an emptied email, does not carry into the
        // next test.
        for (String field : ACCOUNT) {
            System.clearProperty("facebook." + field);
        }
    }

    /** Sets the Facebook stand-in's account; returns its id. */
    private static String facebookAccount(String firstName, String gender, String birthday, String location) {
        // A nanoTime id gives each run a Facebook id of its own.
        String id = "w1-" + System.nanoTime();
        // Values line up by index with ACCOUNT, and the email is built from the id.
        String[] values = {id, firstName, gender, birthday, id + "@example.com", location};
        for (int i = 0; i < values.length; i++) {
            System.setProperty("facebook." + ACCOUNT[i], values[i]);
        }
        return id;
    }

    private static JSONObject member(String facebookId) throws Exception {
        JSONArray found = Backend.find("_User", new JSONObject().put("facebookId", facebookId));
        // Throws JSONException when no member has that Facebook id.
        return found.getJSONObject(0);
    }

    private static Fragment step(ProfileCaptureActivity activity) {
        // The capture's current step is whatever fragment sits in its container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.profileCaptureContainer);
    }

    private static void waitForStep(ProfileCaptureActivity activity, Class<? extends Fragment> type) throws Exception {
        // Steps change after background work, so this polls by type.
        waitFor(type.getSimpleName(), () -> type.isInstance(step(activity)));
    }

    /** The device is at 45.75, 4.85 and lets the app read it. */
    static void deviceInLyon() {
        // Grants fine location and sets the GPS provider's last known position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.75);
        here.setLongitude(4.85);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Types a part of a name in the field and taps the first suggestion. */
    static void pickSuggestion(AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        // Suggestions arrive later, so this polls until the adapter has at least one.
        waitFor("suggestions for " + typed, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.showDropDown();
        // Idling lays out the popup so its first item can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick gives true only when an item click listener handled it.
        assertTrue(shadowOf(app()).getLatestListPopupWindow().performItemClick(0));
    }

    @Test
    public void aNewMemberSignsInWithFacebookAndPicksTheCityByName() throws Exception {
        // The birthday is written month/day/year.
        String facebookId = facebookAccount("Lea", "female", "04/23/1990", "Paris, France");
        ProfileCaptureActivity signUp = launchToSignUp();

        click(signUp, R.id.btn_facebook);
        waitForStep(signUp, SexSelectionFragment.class);
        JSONObject imported = member(facebookId);
        assertEquals("Lea", imported.getString("firstname"));
        // The gender female is stored as genderWoman true.
        assertTrue(imported.getBoolean("genderWoman"));
        assertEquals(facebookId + "@example.com", imported.getString("email"));
        // 04/23/1990 is read as month 4, day 23, so the ISO date starts 1990-04-23.
        assertEquals("1990-04-23", imported.getJSONObject("birthDate").getString("iso").substring(0, 10));

        // Girl alone, saved later as lookingFor 1.
        click(signUp, R.id.btn_girl);
        click(signUp, R.id.btn_next);
        waitForStep(signUp, PlaceSelectionFragment.class);
        AutoCompleteTextView city = signUp.findViewById(R.id.autoCompleteTextView);
        // The city field starts with the Facebook location text.
        assertEquals("Paris, France", city.getText().toString());
        // Asked for the device's location, this member declines and types the city.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        pickSuggestion(city, "Lyo");
        assertEquals("Lyon", city.getText().toString());
        // placeChoice is private, so it is read by reflection. The test waits until the picked
        // suggestion has been resolved into a place before pressing next.
        java.lang.reflect.Field placeChoice = ProfileCaptureActivity.class.getDeclaredField("placeChoice");
        placeChoice.setAccessible(true);
        waitFor("the place of the name", () -> placeChoice.get(signUp) != null);

        click(signUp, R.id.btn_next);
        nextStarted(MainActivity.class);
        JSONObject saved = member(facebookId);
        assertEquals(1, saved.getInt("lookingFor"));
        // The saved latitude is the picked Lyon place's, near 45.764, not the Paris text.
        assertEquals(45.764, saved.getJSONObject("location").getDouble("latitude"), 0.001);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void withoutAFacebookBirthdayTheDateStepWarnsMinorsAndTheCityComesFromTheDevice() throws Exception {
        deviceInLyon();
        // No birthday and no location on the account, so both must come from this screen and the
        // device.
        String facebookId = facebookAccount("Hugo", "male", "", "");
        ProfileCaptureActivity signUp = launchToSignUp();

        click(signUp, R.id.btn_facebook);
        waitForStep(signUp, SexSelectionFragment.class);
        // Girl then boy: both chosen, saved as lookingFor 3.
        click(signUp, R.id.btn_girl);
        click(signUp, R.id.btn_boy);
        click(signUp, R.id.btn_next);
        waitForStep(signUp, PlaceSelectionFragment.class);
        TextView city = signUp.findViewById(R.id.autoCompleteTextView);
        // The geocoder shadow turns the device's position into Lyon.
        waitFor("the device's city", () -> "Lyon".equals(city.getText().toString()));

        // Eighteen tomorrow: the warning, and no birth date.
        Calendar birthDay = Calendar.getInstance();
        // Today minus 18 years plus one day: one day short of adulthood.
        birthDay.add(Calendar.YEAR, -18);
        birthDay.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthDate(signUp, birthDay);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(signUp.getString(R.string.adult_warning_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        TextView birthDate = signUp.findViewById(R.id.birthdate_text);
        // The refused date leaves the field empty.
        assertEquals("", birthDate.getText().toString());
        warning.dismiss();

        // Eighteen today: accepted.
        birthDay.add(Calendar.DAY_OF_MONTH, -1);
        pickBirthDate(signUp, birthDay);
        assertFalse(birthDate.getText().toString().isEmpty());

        click(signUp, R.id.btn_next);
        nextStarted(MainActivity.class);
        waitFor("the saved birth date", () -> member(facebookId).has("birthDate"));
        JSONObject saved = member(facebookId);
        // The buttons combine: girl alone saves 1, boy alone 2, and both 3.
        assertEquals(3, saved.getInt("lookingFor"));
        assertFalse(saved.getBoolean("genderWoman"));
        // 45.75 is the device's latitude set by deviceInLyon.
        assertEquals(45.75, saved.getJSONObject("location").getDouble("latitude"), 0.0001);
        Calendar stored = Calendar.getInstance();
        stored.setTime(ParseUser.getCurrentUser().getDate("birthDate"));
        // Only year and day of year are compared, leaving the time of day out.
        assertEquals(birthDay.get(Calendar.YEAR), stored.get(Calendar.YEAR));
        assertEquals(birthDay.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void anAccountWithoutEmailNorBirthYearIsStillLinkedAndAskedForTheDate() throws Exception {
        // A birthday with no year, then the email property emptied.
        String facebookId = facebookAccount("Zoe", "female", "04/23", "");
        System.setProperty("facebook.email", "");
        ProfileCaptureActivity signUp = launchToSignUp();

        click(signUp, R.id.btn_facebook);
        waitForStep(signUp, SexSelectionFragment.class);
        // The member was still created and found by Facebook id, but it has no birth date.
        assertFalse(member(facebookId).has("birthDate"));
        click(signUp, R.id.btn_girl);
        click(signUp, R.id.btn_next);
        waitForStep(signUp, PlaceSelectionFragment.class);
        // Next on the place step with no birth date is refused with a toast.
        click(signUp, R.id.btn_next);
        assertEquals(signUp.getString(R.string.profile_capture_birthday_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFacebookProfileRequestGoesOnFromTheStoredProfile() throws Exception {
        ProfileCaptureActivity signUp = launchToSignUp();
        String facebookId = "w1-" + System.nanoTime();
        // A member already signed in with a Facebook id and a location, but no lookingFor.
        ParseUser.become(Backend.createMember(facebookId, new JSONObject().put("facebookId", facebookId)
                .put("location", Backend.geoPoint(48.85, 2.35))).getString("sessionToken"));
        // The token's expiry, Date(0), has long passed.
        AccessToken.setCurrentAccessToken(new AccessToken("expired", facebookId, new Date(0)));

        ((LoginFragment) step(signUp)).getFacebookInfos();
        // getFacebookInfos is called directly with that token; the capture still moves on to the
        // sex step from the stored member.
        waitForStep(signUp, SexSelectionFragment.class);
    }

    private static void pickBirthDate(ProfileCaptureActivity signUp, Calendar date) throws Exception {
        signUp.findViewById(R.id.birthdate_text).performClick();
        // The picker is a DialogFragment tagged datePicker.
        waitFor("the date picker", () -> signUp.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) signUp.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Calendar months are zero-based like the picker's, so they pass unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the chosen date to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMemberMissingFieldsIsSentOnlyThroughTheMissingSteps() throws Exception {
        // lookingFor missing: only who I'm looking for, then home.
        JSONObject adult = Backend.date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);
        String facebookId = "w1-" + System.nanoTime();
        // Birth date and location present, lookingFor missing.
        ParseUser.become(Backend.createMember(facebookId, new JSONObject().put("facebookId", facebookId)
                .put("birthDate", adult).put("location", Backend.geoPoint(48.85, 2.35))).getString("sessionToken"));
        ProfileCaptureActivity capture = capturedFromHome();
        // The capture opens straight on the sex step.
        assertTrue(step(capture) instanceof SexSelectionFragment);
        click(capture, R.id.btn_boy);
        click(capture, R.id.btn_next);
        nextStarted(MainActivity.class);
        // Boy alone, saved as lookingFor 2.
        assertEquals(2, member(facebookId).getInt("lookingFor"));

        // Location missing: straight to the date and city step.
        ParseUser.logOut();
        // The first member is logged out; the next member has lookingFor and a birth date but no
        // location.
        ParseUser.become(Backend.createMember("w1-" + System.nanoTime(), new JSONObject().put("lookingFor", 3)
                .put("birthDate", adult)).getString("sessionToken"));
        // The capture starts on the place step.
        assertTrue(step(capturedFromHome()) instanceof PlaceSelectionFragment);
    }

    /** A member with a birth date who looks for women, without a location. */
    private static void signInWithoutLocation() throws Exception {
        // 30L makes the product a long: 30 * 365 * 24 * 3600 * 1000 = 946,080,000,000 ms, beyond
        // int range. These are 30 years of 365 days, a few days short of 30 real years and still
        // adult.
        ParseUser.become(Backend.createMember("w1-" + System.nanoTime(), new JSONObject().put("lookingFor", 1)
                .put("birthDate", Backend.date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000))).getString("sessionToken"));
    }

    @Test
    public void aSuggestionWhoseLookupFailsChoosesNoPlace() throws Exception {
        signInWithoutLocation();
        ProfileCaptureActivity capture = capturedFromHome();
        AutoCompleteTextView city = capture.findViewById(R.id.autoCompleteTextView);
        city.requestFocus();
        city.setText("Lyo");
        // Exactly one suggestion for Lyo, so item 0 is that one.
        waitFor("suggestions for Lyo", () -> city.getAdapter() != null && city.getAdapter().getCount() == 1);

        // The connection to the place service is lost before the pick.
        java.lang.reflect.Field client = PlaceSelectionFragment.class.getDeclaredField("mLocationClient");
        // The fragment's private place client is disconnected, so the lookup of the picked
        // suggestion fails.
        client.setAccessible(true);
        ((GoogleApiClient) client.get(step(capture))).disconnect();
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app()).getLatestListPopupWindow().performItemClick(0));
        // Real time for the failing lookup to return, then an idle to deliver its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        click(capture, R.id.btn_next);
        // No place was chosen, so next is refused with the missing-location toast.
        assertEquals(capture.getString(R.string.profile_capture_location_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingThePlaceStepStopsTheDeviceLocationUpdates() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        signInWithoutLocation();
        // Home, with a member lacking a location, starts the capture intent.
        Robolectric.buildActivity(MainActivity.class).create().start().resume();
        ActivityController<ProfileCaptureActivity> capture = Robolectric.buildActivity(ProfileCaptureActivity.class,
                nextStarted(ProfileCaptureActivity.class)).setup();
        // Requests appear once the place step listens on GPS.
        waitFor("location updates", () -> !device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Taking the capture through pause, stop and destroy must leave no GPS request.
        capture.pause().stop().destroy();
        assertTrue(device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Home checks the member and sends one with missing fields to the capture. */
    private static ProfileCaptureActivity capturedFromHome() throws Exception {
        // MainActivity checks the signed-in member when started; nextStarted takes the capture
        // intent it started.
        Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // setup takes the capture through create, start, resume and visible.
        return Robolectric.buildActivity(ProfileCaptureActivity.class, nextStarted(ProfileCaptureActivity.class)).setup().get();
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheConfiguredPages() throws Exception {
        ProfileCaptureActivity signUp = launchToSignUp();
        // Each link starts CguActivity. The test builds it from the started intent and reads the
        // web view's last loaded page: first the cgu page, then the privacy page.
        click(signUp, R.id.textCgu);
        CguActivity terms = Robolectric.buildActivity(CguActivity.class, nextStarted(CguActivity.class)).setup().get();
        assertEquals("http://localhost:1337/pages/cgu.html", shadowOf(terms.webView).getLastLoadedUrl());

        click(signUp, R.id.textPrivacy);
        CguActivity privacy = Robolectric.buildActivity(CguActivity.class, nextStarted(CguActivity.class)).setup().get();
        assertEquals("http://localhost:1337/pages/privacy.html", shadowOf(privacy.webView).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of the launcher: its splash, the configuration it fetches and the next screen
 * it chooses. The static helpers are used in order: launch resolves the launcher intent the way
 * Android would, nextStarted polls the application's started-activity queue until the expected
 * screen appears, and click runs the frame that follows a tap. The tests cover a missing network
 * and retry, routing by the current session's Facebook link, and a forced update. For the forced
 * update, Parse is set up again with an interceptor that rewrites the Configuration response.
 */
package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.parse.http.ParseHttpResponse;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Configuration;
import net.jalvivia.android.fresh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1: the launcher's splash, the configuration from the server and the route it takes.
 */
public class StarterActivityTest extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher intent as Android would. */
    static StarterActivity launch() {
        // The package manager resolves the manifest's launcher entry; the assertion fails if that
        // entry no longer points at StarterActivity.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StarterActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StarterActivity.class, launcher).setup().get();
    }

    /** Waits for the activity the app starts next, which must be of the given class. */
    static Intent nextStarted(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda keep the intent it pulled. Each
        // getNextStartedActivity call removes the intent from the queue, so it has to be stored
        // when it is read.
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // For an intent without a component, the failure message shows the intent itself instead
        // of a class name.
        assertEquals(type.getName(), next[0].getComponent() != null ? next[0].getComponent().getClassName() : next[0].toString());
        return next[0];
    }

    /** From the launcher to the sign-up screen, as on a fresh install. */
    static ProfileCaptureActivity launchToSignUp() throws Exception {
        StarterActivity starter = launch();
        Intent signUp = nextStarted(ProfileCaptureActivity.class);
        // The starter must finish once it has routed, so back does not return to the splash.
        assertTrue(starter.isFinishing());
        return Robolectric.buildActivity(ProfileCaptureActivity.class, signUp).setup().get();
    }

    /** A tap, then the frame it gives (the app's click listeners drop a second tap in one frame). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsTheErrorAndRetryOnlineGoesToSignUp() throws Exception {
        // The original network info is kept to be restored at 302; setting the active network to
        // null makes the device look offline.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        StarterActivity starter = launch();
        View retry = starter.findViewById(R.id.buttonRetry);
        // The retry button is polled until it is shown and enabled, which happens once the failed
        // load has finished.
        waitFor("the retry button", () -> retry.isShown() && retry.isEnabled());
        TextView error = starter.findViewById(R.id.errorTextView);
        assertTrue(error.isShown());
        assertEquals(starter.getString(R.string.starter_error), error.getText().toString());
        assertFalse(starter.isFinishing());
        // A null intent here shows that the launcher has not moved on while offline.
        assertNull(shadowOf(app()).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(starter, R.id.buttonRetry);
        nextStarted(ProfileCaptureActivity.class);
        assertTrue(starter.isFinishing());
    }

    @Test
    public void aSignedInFacebookMemberGoesHomeAndAnUnlinkedUserToSignUp() throws Exception {
        // The member is created on the backend and adopted through its session token; the
        // assertion confirms this member is linked to Facebook, which routes to MainActivity.
        ParseUser.become(Backend.createMember("w1-" + System.nanoTime(), null).getString("sessionToken"));
        assertTrue(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
        launch();
        nextStarted(MainActivity.class);

        ParseUser.logOut();
        // After logOut, signing up with a username and password makes a new current user who is
        // not linked to Facebook, and this user goes to sign-up.
        User plain = new User();
        plain.setUsername("w1-plain-" + System.nanoTime());
        plain.setPassword("secret");
        plain.signUp();
        assertFalse(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
        launch();
        nextStarted(ProfileCaptureActivity.class);
    }

    @Test
    public void anOldVersionGetsTheUpdateDialogThatOpensTheStore() throws Exception {
        // The server answers with a mandatory version above the app's 1.6.6.
        ParseReset.reset();
        // After the reset, Parse is set up again with the app's own keys and server, plus an
        // interceptor, so only the server's answer changes.
        ParseObject.registerSubclass(Configuration.class);
        Parse.initialize(new Parse.Configuration.Builder(app())
                .applicationId(app().getString(R.string.parse_app_id))
                .clientKey(app().getString(R.string.parse_client_key))
                .server(app().getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .addNetworkInterceptor(chain -> {
                    ParseHttpResponse response = chain.proceed(chain.getRequest());
                    // Every request goes through unchanged except those for the Configuration
                    // class.
                    if (!chain.getRequest().getUrl().contains("classes/Configuration")) {
                        return response;
                    }
                    // A Scanner delimited by \A reads the whole body as one token. The mandatory
                    // version field is then rewritten to 1.7.
                    byte[] body = new Scanner(response.getContent(), "UTF-8").useDelimiter("\\A").next()
                            .replaceAll("\"mandatoryVersionAndroid\":\"[^\"]*\"", "\"mandatoryVersionAndroid\":\"1.7\"")
                            .getBytes("UTF-8");
                    // The rewritten body replaces the original content, and the total size is set
                    // to its new length. The builder starts from the original response and keeps
                    // its other fields.
                    return new ParseHttpResponse.Builder(response)
                            .setContent(new ByteArrayInputStream(body)).setTotalSize(body.length).build();
                })
                .build());
        ParseFacebookUtils.initialize(app());

        StarterActivity starter = launch();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(starter.getString(R.string.force_update_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A dialog that cannot be cancelled cannot be dismissed to get past the forced update.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The positive button finishes the starter and opens the store page of the app's own
        // package through ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(starter.isFinishing());
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.jalvivia.android.fresh", store.getDataString());
    }
}

/*
 * Robolectric tests of the song search and song playback against a running backend, with each wait
 * polled through waitFor. A member's profile opens the search, and the search pages its results 20
 * at a time. Taps on a result start and stop a preview on the MediaPlayerManager that the
 * application owns, and the chosen song travels back to the profile as an activity result before
 * it is saved on the member's _User record. The settings helper must run before a profile opens,
 * because its two switches decide whether a song plays whole or as a preview and whether it starts
 * on its own. The last test swaps the application's private SpotifyApi, by reflection, for one
 * whose every call fails, then puts the first one back.
 */
package net.jalvivia.android.fresh.screen.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;

public class SpotifySearchActivityTest extends AppTest {

    /**
     * Track id used both ways in the second test: after "spotify:track:" when stored on the member
     * and played whole, and as the preview file name when the member is not connected.
     */
    private static final String TRACK = "M0XvqZjxTW3xvboSRt5Mh3";

    /**
     * The player comes from the application, so it is the same instance the activities drive, and
     * the tests can check what it plays.
     */
    private final MediaPlayerManager player = ParseApplication.from(RuntimeEnvironment.getApplication()).getMediaPlayerManager();

    /**
     * A member connected to Spotify (autoplay off) hears the previews of the songs found.
     */
    @Test
    public void aSongFoundPreviewedAndChosenShowsOnTheProfile() throws Exception {
        JSONObject ann = Members.create("Ann");
        Members.signIn(ann);
        // Connected with autoplay off, so nothing starts until a result is tapped.
        settings(true, false);
        final BetterProfileActivity profile = profile(ann).get();
        // The song card appears only after the profile has loaded; until a song is chosen its
        // title is the be_groovy string.
        waitFor("the song card", () -> profile.findViewById(R.id.spotify_title) != null);
        assertEquals(profile.getString(R.string.be_groovy), title(profile));
        profile.findViewById(R.id.stub_spotify).performClick();
        // Robolectric records the started search intent instead of launching it, so the test
        // builds the activity from that intent and keeps the intent to route the result back at
        // 116.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ActivityController<SpotifySearchActivity> controller = Robolectric.buildActivity(SpotifySearchActivity.class, intent).setup();
        SpotifySearchActivity search = controller.get();

        EditText query = search.findViewById(R.id.search_edittext);
        query.setText("e");
        // The editor's search action is what starts the query, as the keyboard's search key would;
        // a one-letter query gives more than one page.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = search.findViewById(R.id.search_results_recyclerview);
        waitFor("a first page", () -> results.getAdapter().getItemCount() == 20);
        // Scrolling to position 19, the last item of a 20-item page, makes the list ask for the
        // next page.
        results.scrollToPosition(19);
        waitFor("a second page", () -> results.getAdapter().getItemCount() > 20);
        results.scrollToPosition(0);
        // Scrolling back and idling lays out row 0 again; findViewByPosition returns null for a
        // row that is not laid out.
        shadowOf(getMainLooper()).idle();
        results.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentTrack().contains("/preview/"));
        // A second tap on the same row stops the preview that the first tap started.
        results.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());

        // The title is read before confirming, since confirming finishes the search activity.
        String chosen = ((TextView) results.getLayoutManager().findViewByPosition(0).findViewById(R.id.track_title)).getText().toString();
        search.findViewById(R.id.search_confirm_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        controller.pause().stop().destroy();
        // The search's result code and intent are handed to the profile by hand, because
        // Robolectric does not deliver results between controllers.
        shadowOf(profile).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("the song on the profile", () -> chosen.equals(title(profile)));
        // The profile's display alone does not prove the save, so the test polls the server record
        // until spotifyTrackId is present.
        waitFor("the song saved", () -> Backend.get("_User", ann.getString("objectId")).has("spotifyTrackId"));

        JSONObject bob = Members.create("Bob");
        Members.signIn(bob);
        // Signed in as the second member, the test opens the first member's profile to check that
        // another member sees the saved song.
        final BetterProfileActivity seen = profile(ann).get();
        waitFor("Ann's song for Bob", () -> seen.findViewById(R.id.spotify_title) != null && chosen.equals(title(seen)));
    }

    /**
     * Connected to Spotify in the settings, a song plays whole on the Spotify player; otherwise its
     * preview, and with autoplay off only on a tap.
     */
    @Test
    public void aConnectedMemberHearsTheWholeTrackOnSpotifyOthersThePreview() throws Exception {
        JSONObject ann = Members.create("Ann");
        // Writing the track straight to the server gives the profile a song without going through
        // the search.
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("spotifyTrackId", "spotify:track:" + TRACK));
        Members.signIn(Members.create("Bob"));
        settings(true, true);
        ActivityController<BetterProfileActivity> profile = profile(ann);
        waitFor("the whole track playing", () -> player.isPlaying() && ("spotify:track:" + TRACK).equals(player.getCurrentTrack()));
        // The profile is torn down before the settings change, so the next profile starts under
        // the new settings.
        profile.pause().stop().destroy();
        // Not connected and autoplay off: the preview plays, but only after the tap at 143.
        settings(false, false);
        final BetterProfileActivity again = profile(ann).get();
        waitFor("the song card", () -> again.findViewById(R.id.song_image_frame) != null);
        assertFalse(player.isPlaying());
        again.findViewById(R.id.song_image_frame).performClick();
        waitFor("the preview playing", () -> player.isPlaying()
                && ("http://localhost:1337/parse/files/preview/" + TRACK + ".mp3").equals(player.getCurrentTrack()));

        Context context = RuntimeEnvironment.getApplication();
        // A token saved with a lifetime of 3600 seconds is returned; the same token saved with a
        // lifetime of -1 seconds gives null.
        SpotifyCredentialsHandler.setToken(context, "token", 3600, TimeUnit.SECONDS);
        assertEquals("token", SpotifyCredentialsHandler.getToken(context));
        SpotifyCredentialsHandler.setToken(context, "token", -1, TimeUnit.SECONDS);
        assertNull(SpotifyCredentialsHandler.getToken(context));
    }

    /**
     * A search that fails for want of a network says so, and the same search can be tried again.
     */
    @Test
    public void aFailedSearchSaysSoAndCanBeTriedAgain() throws Exception {
        ParseApplication app = ParseApplication.from(RuntimeEnvironment.getApplication());
        // The test reads the private spotifyApi field of ParseApplication and keeps its value in
        // online, to put it back at 181.
        Field api = ParseApplication.class.getDeclaredField("spotifyApi");
        api.setAccessible(true);
        Object online = api.get(app);
        // Each call on this proxy takes its last argument as the Retrofit callback and fails it
        // with a network error whose cause message is "offline".
        SpotifyService offline = (SpotifyService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SpotifyService.class},
                (proxy, method, args) -> {
                    ((Callback<?>) args[args.length - 1]).failure(RetrofitError.networkError("https://api.spotify.com/v1/search", new IOException("offline")));
                    return null;
                });
        // The activity reaches the proxy only through the application's SpotifyApi, so the
        // substitute overrides getService alone.
        api.set(app, new SpotifyApi() {
            @Override
            public SpotifyService getService() {
                return offline;
            }
        });
        SpotifySearchActivity search = Robolectric.buildActivity(SpotifySearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search_edittext);
        query.setText("e");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        // The toast text is "Error: " followed by the message of the IOException.
        assertEquals("Error: offline", ShadowToast.getTextOfLatestToast());

        api.set(app, online);
        // The query text is still in the field, so firing the search action again retries the same
        // search with the real API.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = search.findViewById(R.id.search_results_recyclerview);
        waitFor("the first page", () -> results.getAdapter().getItemCount() == 20);
    }

    /**
     * Sets both switches in SettingsActivity, then checks that a Spotify token exists exactly when
     * the Spotify switch is on. A back press saves and finishes the screen, and the test waits for
     * that finish before tearing the activity down.
     */
    private void settings(boolean spotify, boolean autoplay) throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((SwitchCompat) settings.get().findViewById(R.id.spotifyPremiumSwitch)).setChecked(spotify);
        ((SwitchCompat) settings.get().findViewById(R.id.spotifyAutoSwitch)).setChecked(autoplay);
        shadowOf(getMainLooper()).idle();
        assertEquals(spotify, SpotifyCredentialsHandler.getToken(settings.get()) != null);
        settings.get().onBackPressed();
        waitFor("the settings saved", settings.get()::isFinishing);
        settings.pause().stop().destroy();
    }

    /**
     * Opens and resumes a profile screen for the member whose objectId goes in EXTRA_USERID.
     */
    private static ActivityController<BetterProfileActivity> profile(JSONObject member) throws Exception {
        return Robolectric.buildActivity(BetterProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), BetterProfileActivity.class)
                .putExtra(BetterProfileActivity.EXTRA_USERID, member.getString("objectId"))).setup();
    }

    /**
     * Casts spotify_title directly, so callers wait for the song card first; without it this
     * throws.
     */
    private static String title(BetterProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.spotify_title)).getText().toString();
    }
}

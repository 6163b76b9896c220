package net.jalvivia.android.fresh.model.Spotify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.BetterProfileActivity;
import net.jalvivia.android.fresh.screen.activities.Members;
import net.jalvivia.android.fresh.screen.activities.SettingsActivity;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MediaPlayerManagerTest extends AppTest {

    private static final String TRACK = "M0XvqZjxTW3xvboSRt5Mh3";

    private final Members.Wait wait = AppTest::waitFor;

    @Before
    public void previews() throws Exception {
        Members.resetBadges();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** Connected to Spotify in the settings, a profile's song plays whole on the Spotify player; disconnected, its preview. */
    @Test
    public void aConnectedMemberHearsTheWholeTrackOnSpotifyOthersThePreview() throws Exception {
        JSONObject ann = Members.create("Ann");
        Backend.update("_User", ann.getString("objectId"), new JSONObject().put("spotifyTrackId", "spotify:track:" + TRACK));
        JSONObject bob = Members.create("Bob");
        Members.signIn(bob, wait);
        final MediaPlayerManager player = ParseApplication.from(RuntimeEnvironment.getApplication()).getMediaPlayerManager();

        connectSpotify(true);
        assertNotNull(SpotifyCredentialsHandler.getToken(RuntimeEnvironment.getApplication()));
        ActivityController<BetterProfileActivity> profile = open(ann);
        waitFor("the whole track playing", () -> player.isPlaying() && ("spotify:track:" + TRACK).equals(player.getCurrentTrack()));
        profile.pause().stop().destroy();

        connectSpotify(false);
        assertNull(SpotifyCredentialsHandler.getToken(RuntimeEnvironment.getApplication()));
        open(ann);
        waitFor("the preview playing", () -> player.isPlaying()
                && ("http://localhost:1337/parse/files/preview/" + TRACK + ".mp3").equals(player.getCurrentTrack()));
    }

    private void connectSpotify(boolean connected) throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((SwitchCompat) settings.get().findViewById(R.id.spotifyPremiumSwitch)).setChecked(connected);
        shadowOf(getMainLooper()).idle();
        settings.get().onBackPressed();
        waitFor("the settings saved", settings.get()::isFinishing);
        settings.pause().stop().destroy();
    }

    private ActivityController<BetterProfileActivity> open(JSONObject member) throws Exception {
        return Robolectric.buildActivity(BetterProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), BetterProfileActivity.class)
                .putExtra(BetterProfileActivity.EXTRA_USERID, member.getString("objectId"))).setup();
    }
}

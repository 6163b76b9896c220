package net.jalvivia.android.fresh.model.Spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MediaPlayersTest extends AppTest {

    /**
     * A new track plays though the last one was paused, and resuming it while it prepares waits
     * for the preparation instead of starting a player that is not ready.
     */
    @Test
    public void theStandardPlayerStartsEachNewTrack() {
        // Every data source reports a 30000 ms duration, so preparation can succeed for any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // ASSERT makes the shadow fail on a call made in an invalid state, such as start before
        // prepare completes, instead of ignoring it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        StandardMediaPlayer player = new StandardMediaPlayer();
        player.initialise(null);
        player.play("http://localhost/a.mp3");
        // Preparation is queued on the main looper, and idling runs it so that playback can start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        player.pause();
        player.play("http://localhost/b.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        player.play("http://localhost/c.mp3");
        // Resume is called while the third track is still preparing, before any idle. The later
        // idle shows whether playback waited for the preparation.
        player.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    /**
     * On the Spotify player, a second track pauses like the first, and its end is told once.
     */
    @Test
    public void theSpotifyPlayerPausesEachTrackAndEndsItOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A token valid for 3600 seconds is stored before the player is built, which the player
        // can then read.
        SpotifyCredentialsHandler.setToken(context, "token", 3600, TimeUnit.SECONDS);
        // One-element arrays let the anonymous listener raise counts that the waits and assertions
        // read.
        final int[] initialized = {0};
        final int[] completed = {0};
        final SpotifyMediaPlayer player = new SpotifyMediaPlayer(context);
        player.initialise(new MediaPlayerManager.PlayerStateListener() {
            public void onInitialized() { initialized[0]++; }
            public void onPrepared() { }
            public void onCompleted() { completed[0]++; }
            public void onError() { }
        });
        // The waits poll until initialisation has been reported once.
        waitFor("the Spotify player", () -> initialized[0] == 1);
        player.play("spotify:track:M0XvqZjxTW3xvboSRt5Mh3");
        waitFor("the first track playing", player::isPlaying);
        player.pause();
        waitFor("the first track paused", () -> !player.isPlaying());

        player.play("spotify:track:M0XvqZjxTW3xvboSRt5Mh3");
        waitFor("the second track playing", player::isPlaying);
        player.pause();
        // Idling drains the messages the pause posted before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());

        player.resume();
        // Advancing the looper clock by 30 minutes carries the resumed track past its end. Exactly
        // one completion must be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(1, completed[0]);
        player.release();
    }
}

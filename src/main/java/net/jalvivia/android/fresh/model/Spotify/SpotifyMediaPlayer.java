/*
 * Wraps the Spotify SDK player behind the Player interface. initialise asks the SDK for a player
 * asynchronously, and SpotifyInitializationObserver hands the result to setPlayer. setPlayer
 * attaches a notification callback and reports onInitialized or onError to the manager's listener.
 * SDK playback events then keep isPlaying current and report track end, while a pause flag lets
 * pause and resume reach the SDK only when the state changes between the two.
 */
package net.jalvivia.android.fresh.model.Spotify;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.PlayerNotificationCallback;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.Spotify;

import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

public class SpotifyMediaPlayer implements Player {

    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String SPOTIFY_TRACK_SIGNATURE = "spotify:track:";
    public static final String TAG = SpotifyMediaPlayer.class.getSimpleName();

    private String currentTrack;
    private boolean isPlaying;
    private com.spotify.sdk.android.player.Player spotifyPlayer;
    private MediaPlayerManager.PlayerStateListener stateListener;
    private final Context context;

    public SpotifyMediaPlayer(Context context) {
        // The application context is kept so this player does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void initialise(MediaPlayerManager.PlayerStateListener listener) {
        stateListener = listener;
        // MediaPlayerManager builds a new instance for each track, so from there this branch runs
        // and onInitialized arrives later, from the SDK's observer callback.
        if (spotifyPlayer == null) {
            Config playerConfig = new Config(this.context, SpotifyCredentialsHandler.getToken(this.context), CLIENT_ID);
            Spotify.getPlayer(playerConfig, this, new SpotifyInitializationObserver(this));
        } else {
            if (stateListener != null) stateListener.onInitialized();
        }
    }

    @Override
    public void play(String track) {
        currentTrack = track;
        // A new track starts unpaused.
        pause = false;
        // Before the SDK player exists, only the track is recorded; the manager calls play from
        // onInitialized, after setPlayer has stored the player.
        if (spotifyPlayer != null) {
            spotifyPlayer.play(track);
        }
    }

    /**
     * True after pause and false after play or resume, so repeated calls skip the SDK: pause
     * followed by pause sends a single SDK pause.
     */
    boolean pause = false;
    @Override
    public void pause() {
        if (spotifyPlayer != null && !pause) {
            spotifyPlayer.pause();
        }
        pause = true;
    }

    @Override
    public void resume() {
        if (spotifyPlayer != null && pause) {
            spotifyPlayer.resume();
        }
        pause = false;
    }

    @Override
    public boolean isPlaying() {
        // Set only by SDK playback events, so right after pause or resume this can still report
        // the previous state until the matching event arrives.
        return isPlaying;
    }

    @Nullable
    @Override
    public String getCurrentTrack() {
        return currentTrack;
    }

    @Override
    public void release() {
        currentTrack = null;
        if (spotifyPlayer != null) {
            // Pauses first, then destroys the player using the same object that was passed as
            // owner to Spotify.getPlayer.
            spotifyPlayer.pause();
            Spotify.destroyPlayer(this);
            spotifyPlayer = null;
        }
    }

    @Override
    public void seekTo(int positionMs) {
        // Requires an SDK player; the manager calls this only from onCompleted, which comes from
        // the attached callback.
        spotifyPlayer.seekToPosition(positionMs);
    }

    /**
     * Private methods
     */

    private void setPlayer(com.spotify.sdk.android.player.Player player) {
        this.spotifyPlayer = player;
        if (player != null) {
            // One callback for the SDK player's whole life, however many tracks it plays.
            spotifyPlayer.addPlayerNotificationCallback(new FullPlayerNotificationCallback());
            if (stateListener != null) stateListener.onInitialized();
        } else {
            // A null player comes from the observer's onError and is reported to the manager as
            // onError instead of onInitialized.
            if (stateListener != null) stateListener.onError();
        }
    }

    /**
     * Inner classes
     */

    private class FullPlayerNotificationCallback implements PlayerNotificationCallback {

        @Override
        public void onPlaybackEvent(EventType type, PlayerState state) {
            Log.i(TAG, "onPlaybackEvent :: [type: " + type + " ; state:" + state + " ]");
            switch (type) {
                // A track start counts as playing, just as an explicit play event does.
                case TRACK_START:
                case PLAY: {
                    isPlaying = true;
                    break;
                }
                case PAUSE: {
                    isPlaying = false;
                    break;
                }

                case TRACK_END: {
                    isPlaying = false;
                    // The manager answers this with seekTo(0) on this player.
                    if (stateListener != null) stateListener.onCompleted();
                    break;
                }
                default: {
                    Log.i(TAG, "Unhandled State");
                    break;
                }
            }
        }

        @Override
        public void onPlaybackError(ErrorType type, String state) {
            Log.i(TAG, "onPlaybackEvent :: [type: " + type + " ; state:" + state + " ]");
            if (stateListener != null) stateListener.onError();
        }
    }

    /**
     * Static, and holds the player only weakly, so a pending SDK initialisation does not keep a
     * discarded player alive; if that player was collected, the result is dropped.
     */
    static class SpotifyInitializationObserver extends WeakReferenceWrapper<SpotifyMediaPlayer>
            implements com.spotify.sdk.android.player.Player.InitializationObserver {

        public SpotifyInitializationObserver(SpotifyMediaPlayer spotify) {
            super(spotify);
        }

        @Override
        public void onInitialized(com.spotify.sdk.android.player.Player fullPlayer) {
            final SpotifyMediaPlayer reference = getReference();
            if (reference != null) {
                reference.setPlayer(fullPlayer);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e(TAG, "Could not initialize fullPlayer: " + throwable.getMessage());
            final SpotifyMediaPlayer reference = getReference();
            if (reference != null) {
                reference.setPlayer(null);
            }
        }
    }
}

/*
 * Plays a single track through one of two Player backends and passes each state change to
 * registered OnStateChangedListener objects. playTrack checks the id and calls initPlayer, which
 * releases any previous backend and builds a new one. The backend then calls back through
 * StateListener, whose onInitialized starts play(trackToPlay). pause, resume, reload and release
 * forward to the current backend and then notify listeners. currentState keeps the last notified
 * state for isInitialized, and calls other than playTrack do nothing while no backend exists.
 */
package net.jalvivia.android.fresh.model.Spotify;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.managers.SettingsManager;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

import timber.log.Timber;

/**
 * Plays one track at a time and reports state changes to listeners. It uses the Spotify player
 * when a token is stored and the track is a spotify: uri, and the platform MediaPlayer otherwise
 * (previews are http urls).
 */
public class MediaPlayerManager {

    public static final String TAG = MediaPlayerManager.class.getSimpleName();

    /**
     * State codes delivered to listeners; they must stay distinct because MediaPlayerState lists
     * them for source-level checks on int parameters.
     */
    public static final int STATE_INITIALIZED = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_RELEASED = 5;
    public static final int STATE_ERROR = 6;

    @IntDef({STATE_INITIALIZED, STATE_PREPARED, STATE_RESUMED, STATE_PAUSED, STATE_COMPLETED, STATE_RELEASED, STATE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaPlayerState {
    }

    private final Context context;
    /**
     * notifyNewState iterates this list directly, so a listener must not add or remove listeners
     * inside onStateChanged or the loop throws ConcurrentModificationException.
     */
    final ArrayList<OnStateChangedListener> stateListeners;
    private String trackToPlay;
    private Player mediaPlayer;
    /**
     * Starts as STATE_ERROR, so isInitialized is false until a backend reports another state.
     */
    private int currentState = STATE_ERROR;
    /**
     * Callbacks from a Player backend to this manager; StateListener is the implementation here
     * and turns each one into a state notification.
     */
    public interface PlayerStateListener {
        void onInitialized();
        void onPrepared();
        void onCompleted();
        void onError();
    }
    private SettingsManager settingsManager;
    /**
     * CONSTRUCTOR
     */

    public MediaPlayerManager(Context context, SettingsManager manager) {
        this.context = context;
        stateListeners = new ArrayList<>(1);
        this.settingsManager = manager;
    }

    /**
     * Methods
     */

    public void playTrack(String trackToPlay) {
        // A null or empty id notifies STATE_ERROR and leaves the current player and track
        // untouched.
        if (isValidTrackId(trackToPlay)) {
            this.trackToPlay = trackToPlay;
            initPlayer();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            notifyNewState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.resume();
            notifyNewState(STATE_RESUMED);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            trackToPlay = null;
            notifyNewState(STATE_RELEASED);
        }
    }

    public void addOnStateChangedListener(OnStateChangedListener stateListener) {
        stateListeners.add(stateListener);
    }

    public void removeOnStateChangedListener(OnStateChangedListener stateListener) {
        stateListeners.remove(stateListener);
    }


    /**
     * Toggles playback: a playing backend is paused, and anything else, including a completed one,
     * is resumed.
     */
    public void reload() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                notifyNewState(STATE_PAUSED);
            } else {
                mediaPlayer.resume();
                notifyNewState(STATE_RESUMED);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isCurrentTrack(Track track) {
        // Matches either form a track can be played by, the spotify: uri or the http preview url;
        // track itself must not be null.
        return trackToPlay != null && (trackToPlay.equals(track.uri) || trackToPlay.equals(track.preview_url));
    }

    public boolean isInitialized() {
        // True once a backend exists and the last notified state is anything but STATE_ERROR, so
        // after STATE_PAUSED it is still true.
        return mediaPlayer != null && currentState != STATE_ERROR;
    }

    public String getCurrentTrack() {
        return mediaPlayer != null ? mediaPlayer.getCurrentTrack() : null;
    }

    /**
     * Private methods
     */

    private void initPlayer() {

        // Every playTrack discards the old player and builds a new one, so a token gained or lost
        // since the last call, or the track's form, decides the backend.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mediaPlayer == null) {
            String token = SpotifyCredentialsHandler.getToken(context);
            if (token != null && trackToPlay.startsWith("spotify:")) {
                mediaPlayer = new SpotifyMediaPlayer(context);
            } else {
                mediaPlayer = new StandardMediaPlayer();
            }
        }

        // The backend reports back through a new StateListener whose onInitialized starts
        // playback. With StandardMediaPlayer that happens before initialise returns; with the
        // Spotify backend it happens only after the SDK answers.
        mediaPlayer.initialise(new StateListener());
    }



    private boolean isValidTrackId(String trackId) {
        boolean isValid = true;
        if (TextUtils.isEmpty(trackId)) {
            Log.e(TAG, "Invalid track Id");
            notifyNewState(STATE_ERROR);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Listeners run before currentState is updated, so a listener calling isInitialized still sees
     * the previous state; STATE_PREPARED has no log case but is still delivered.
     */
    private void notifyNewState(final @MediaPlayerState int state) {
        for(OnStateChangedListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
        currentState = state;
        switch (state) {
            case STATE_INITIALIZED: {
                Timber.d("state STATE_INITIALIZED");
                break;
            }
            case STATE_PAUSED: {
                Timber.d("state STATE_PAUSED");
                break;
            }
            case STATE_COMPLETED: {
                Timber.d("state STATE_COMPLETED");
                break;
            }
            case STATE_RELEASED: {
                Timber.d("state STATE_RELEASED");
                break;
            }
            case STATE_ERROR: {
                Timber.d("state STATE_ERROR");
                break;
            }
            case STATE_RESUMED: {
                Timber.d("state STATE_RESUMED");
                break;
            }
        }
    }

    /**
     * Implemented Classes
     */

    private class StateListener implements PlayerStateListener {

        public void onInitialized() {
            notifyNewState(STATE_INITIALIZED);
            // Playback starts only here, so a backend that never reports onInitialized never plays
            // the track.
            mediaPlayer.play(trackToPlay);
        }

        public void onPrepared() {
            notifyNewState(STATE_PREPARED);
        }

        public void onCompleted() {
            // Rewinding before notifying leaves the player at the start for a later resume.
            // StandardMediaPlayer calls this before releasing its MediaPlayer, so the seek still
            // finds one.
            mediaPlayer.seekTo(0);
            notifyNewState(STATE_COMPLETED);
        }

        public void onError() {
            notifyNewState(STATE_ERROR);
        }
    }

}

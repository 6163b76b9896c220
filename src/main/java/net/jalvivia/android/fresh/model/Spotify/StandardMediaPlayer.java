/*
 * Plays an http url through the platform MediaPlayer behind the Player interface. initialise
 * creates the MediaPlayer and reports onInitialized at once. play resets it, sets the source and
 * prepares asynchronously, and onPrepared starts playback unless a pause was requested in the
 * meantime. Completion reports to the listener and then releases the MediaPlayer.
 */
package net.jalvivia.android.fresh.model.Spotify;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

public class StandardMediaPlayer implements Player, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = StandardMediaPlayer.class.getSimpleName();

    private String currentTrack;
    private MediaPlayerManager.PlayerStateListener stateListener;
    private MediaPlayer mediaPlayer;

    @Override
    public void initialise(MediaPlayerManager.PlayerStateListener listener) {
        stateListener = listener;
        initMediaPlayer();
    }

    @Override
    public void play(String track) {
        currentTrack = track;
        // A new track is neither prepared nor paused yet.
        isPrepared = false;
        pause = false;
        // reset returns a MediaPlayer that had an earlier source to the idle state, where
        // setDataSource is allowed again.
        if (mediaPlayer != null) mediaPlayer.reset();
        try {

            mediaPlayer.setDataSource(track);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Could not play: " + track, e);
            if (stateListener != null) stateListener.onError();
        }
    }

    /**
     * Remembers a pause requested before preparation ends, so onPrepared does not start playback;
     * a resume before then only clears the flag, and onPrepared starts playback.
     */
    boolean pause = false;
    @Override
    public void pause() {
        Log.d(TAG, "Pause");
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
        }
        pause = true;
    }

    @Override
    public void release() {
        currentTrack = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(int positionMs) {
        mediaPlayer.seekTo(positionMs);
    }

    /**
     * Set by onPrepared and cleared by play; start is only legal on a prepared MediaPlayer, so
     * resume waits for this flag.
     */
    private boolean isPrepared = false;

    @Override
    public void resume() {
        Log.d(TAG, "Resume");
        pause = false;
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Nullable
    @Override
    public String getCurrentTrack() {
        return currentTrack;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (stateListener != null) stateListener.onError();
        // Returning false makes MediaPlayer also call onCompletion, so an error is followed by
        // onCompleted and release.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        if (!pause) mediaPlayer.start();
        if (stateListener != null) stateListener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener runs first because the manager's onCompleted calls seekTo, which needs the
        // MediaPlayer that release then drops.
        if (stateListener != null) stateListener.onCompleted();
        release();
    }

    /**
     * Private methods
     */

    private void initMediaPlayer() {

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // Called synchronously, so the manager's play runs before initialise returns.
        if (stateListener != null) stateListener.onInitialized();
    }

}

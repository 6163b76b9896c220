/*
 * Backend contract that MediaPlayerManager drives; it calls play only after the backend reports
 * onInitialized to the listener given to initialise.
 */
package net.jalvivia.android.fresh.model.Spotify;

import android.support.annotation.Nullable;

public interface Player {

    void initialise(MediaPlayerManager.PlayerStateListener listener);
    void play(String track);
    void pause();
    void resume();
    boolean isPlaying();
    @Nullable
    String getCurrentTrack();
    void release();
    void seekTo(int positionMs);
}

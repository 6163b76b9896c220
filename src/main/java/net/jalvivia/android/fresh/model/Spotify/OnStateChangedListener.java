/*
 * Receives each MediaPlayerManager state code as the manager notifies it.
 */
package net.jalvivia.android.fresh.model.Spotify;

public interface OnStateChangedListener {

    void onStateChanged(@MediaPlayerManager.MediaPlayerState int state);
}

/*
 * Stand-in for the Spotify Android SDK's PlayerNotificationCallback: playback events and errors,
 * delivered on the main thread.
 */
package com.spotify.sdk.android.player;

public interface PlayerNotificationCallback {

    enum EventType {
        PLAY,
        PAUSE,
        TRACK_START,
        TRACK_END
    }

    enum ErrorType {
        /**
         * The uri is not a known "spotify:track:" track.
         */
        TRACK_UNAVAILABLE
    }

    void onPlaybackEvent(EventType eventType, PlayerState playerState);

    void onPlaybackError(ErrorType errorType, String errorDetails);
}

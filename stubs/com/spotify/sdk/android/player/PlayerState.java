/*
 * Stand-in for the Spotify Android SDK's PlayerState: a snapshot of the player taken when an event
 * is sent.
 */
package com.spotify.sdk.android.player;

public class PlayerState {

    public final boolean playing;
    public final String trackUri;
    public final int positionInMs;
    public final int durationInMs;

    PlayerState(boolean playing, String trackUri, long positionInMs, long durationInMs) {
        this.playing = playing;
        this.trackUri = trackUri;
        this.positionInMs = (int) positionInMs;
        this.durationInMs = (int) durationInMs;
    }

    @Override
    public String toString() {
        return "PlayerState{playing=" + playing + ", trackUri=" + trackUri
                + ", positionInMs=" + positionInMs + ", durationInMs=" + durationInMs + "}";
    }
}

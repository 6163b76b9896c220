/*
 * Stand-in for the Spotify Android SDK's player Config: the access token a player is opened with.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final String oauthToken;

    public Config(Context context, String oauthToken, String clientId) {
        this.oauthToken = oauthToken;
    }
}

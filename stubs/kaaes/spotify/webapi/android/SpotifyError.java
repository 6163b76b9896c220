/*
 * Stand-in for the Spotify Web API wrapper's SpotifyError: a failed Web API request.
 */
package kaaes.spotify.webapi.android;

import retrofit.RetrofitError;

public class SpotifyError extends Exception {

    public SpotifyError(RetrofitError error) {
        super(error.getMessage(), error);
    }
}

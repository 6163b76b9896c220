/*
 * Stand-in for the Spotify Web API wrapper's SpotifyCallback: a retrofit Callback whose failures
 * arrive as SpotifyError. Subclasses implement success(T, Response) and failure(SpotifyError).
 */
package kaaes.spotify.webapi.android;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class SpotifyCallback<T> implements Callback<T> {

    public abstract void failure(SpotifyError error);

    @Override
    public void failure(RetrofitError error) {
        failure(new SpotifyError(error));
    }
}

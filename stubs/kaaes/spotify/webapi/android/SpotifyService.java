/*
 * Stand-in for the Spotify Web API wrapper's SpotifyService: the two Web API calls the app makes.
 * CatalogService answers them from a small bundled track catalog.
 */
package kaaes.spotify.webapi.android;

import java.util.Map;

import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;
import retrofit.Callback;

public interface SpotifyService {

    /**
     * Option key: index of the first result to return (default 0).
     */
    String OFFSET = "offset";
    /**
     * Option key: number of results to return, 1 to 50 (default 20).
     */
    String LIMIT = "limit";

    /**
     * Fetches one track by its id (the part after "spotify:track:"); an unknown id fails with 404.
     */
    void getTrack(String trackId, Callback<Track> callback);

    /**
     * Finds the tracks whose name or artists contain every word of the query, ignoring case.
     */
    void searchTracks(String q, Map<String, Object> options, Callback<TracksPager> callback);
}

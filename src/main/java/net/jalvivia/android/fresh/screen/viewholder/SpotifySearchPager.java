package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;

import net.jalvivia.android.fresh.ParseApplication;

import retrofit.client.Response;

/**
 * Pages through the Spotify track search for one query at a time: getFirstPage starts a query,
 * each getNextPage asks for the page after the last one requested.
 */
public class SpotifySearchPager {

    /**
     * Receives each page's tracks, or the error of a failed request.
     */
    public interface CompleteListener {
        void onComplete(List<Track> items);

        void onError(Throwable error);
    }

    private final Context context;
    private String currentQuery;
    private int currentOffset;
    private int pageSize;

    public SpotifySearchPager(Context context) {
        this.context = context;
    }

    public void getFirstPage(String query, int pageSize, CompleteListener listener) {
        this.currentQuery = query;
        this.pageSize = pageSize;
        this.currentOffset = 0;
        getData(query, currentOffset, pageSize, listener);
    }

    /**
     * Does nothing before a first page has been asked for.
     */
    public void getNextPage(CompleteListener listener) {
        if (currentQuery == null) {
            return;
        }
        currentOffset += pageSize;
        getData(currentQuery, currentOffset, pageSize, listener);
    }

    private void getData(String query, int offset, int limit, final CompleteListener listener) {
        Map<String, Object> options = new HashMap<>();
        options.put(SpotifyService.OFFSET, offset);
        options.put(SpotifyService.LIMIT, limit);

        // The service is read on each request, so it carries the access token set last.
        SpotifyService service = ParseApplication.from(context).getSpotifyApi().getService();
        service.searchTracks(query, options, new SpotifyCallback<TracksPager>() {
            @Override
            public void success(TracksPager tracksPager, Response response) {
                if (listener != null) {
                    listener.onComplete(tracksPager.tracks.items);
                }
            }

            @Override
            public void failure(SpotifyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}

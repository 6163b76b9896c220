/*
 * Stand-in for the Spotify Web API behind SpotifyService: answers from TrackCatalog. As retrofit
 * does on Android, each request runs on a background thread and its callback on the main thread.
 */
package kaaes.spotify.webapi.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Answers getTrack and searchTracks from the list TrackCatalog builds and sends no network
 * request, unlike the Web API; the api.spotify.com address it builds only labels the Response and
 * the error. Each call wraps its work in a Request. The Request computes its answer on a daemon
 * thread pool and posts the result to the main looper, so the callback always runs after the call
 * has returned. Search matches plain substrings of the track and artist names only.
 */
class CatalogService implements SpotifyService {

    private static final String API_URL = "https://api.spotify.com/v1/";
    private static final int DEFAULT_LIMIT = 20;
    private static final int MAX_LIMIT = 50;

    private static final Executor BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SpotifyApi-Idle");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void getTrack(final String trackId, Callback<Track> callback) {
        new Request<Track>(API_URL + "tracks/" + trackId, callback) {
            @Override
            Track answer() {
                for (Track track : TrackCatalog.tracks()) {
                    if (track.id.equals(trackId)) {
                        return track;
                    }
                }
                return notFound();
            }
        }.enqueue();
    }

    @Override
    public void searchTracks(final String q, final Map<String, Object> options, Callback<TracksPager> callback) {
        final int offset = intOption(options, OFFSET, 0);
        final int limit = intOption(options, LIMIT, DEFAULT_LIMIT);
        new Request<TracksPager>(searchUrl(q, offset, limit), callback) {
            @Override
            TracksPager answer() {
                if (q == null || q.trim().isEmpty() || offset < 0 || limit < 1 || limit > MAX_LIMIT) {
                    return badRequest();
                }
                List<Track> found = new ArrayList<>();
                for (Track track : TrackCatalog.tracks()) {
                    if (matches(track, q)) {
                        found.add(track);
                    }
                }
                Pager<Track> page = new Pager<>();
                page.offset = offset;
                page.limit = limit;
                page.total = found.size();
                int from = Math.min(offset, found.size());
                int to = Math.min(offset + limit, found.size());
                page.items = new ArrayList<>(found.subList(from, to));
                page.next = to < found.size() ? searchUrl(q, to, limit) : null;
                TracksPager answer = new TracksPager();
                answer.tracks = page;
                return answer;
            }
        }.enqueue();
    }

    /**
     * True when every word of the query appears in the track name or an artist name.
     */
    private static boolean matches(Track track, String query) {
        StringBuilder text = new StringBuilder(track.name);
        for (ArtistSimple artist : track.artists) {
            text.append(' ').append(artist.name);
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static int intOption(Map<String, Object> options, String key, int defaultValue) {
        Object value = options != null ? options.get(key) : null;
        return value != null ? Integer.parseInt(String.valueOf(value)) : defaultValue;
    }

    private static String searchUrl(String q, int offset, int limit) {
        return API_URL + "search?type=track&q=" + Uri.encode(q) + "&offset=" + offset + "&limit=" + limit;
    }

    /**
     * One request: answer() runs in the background, then the callback gets the answer on the main
     * thread, or a RetrofitError carrying the HTTP status answer() set through notFound or
     * badRequest.
     */
    private abstract static class Request<T> {

        private final String url;
        private final Callback<T> callback;
        private int status = 200;
        private String reason = "OK";

        Request(String url, Callback<T> callback) {
            this.url = url;
            this.callback = callback;
        }

        abstract T answer();

        T notFound() {
            status = 404;
            reason = "Not Found";
            return null;
        }

        T badRequest() {
            status = 400;
            reason = "Bad Request";
            return null;
        }

        void enqueue() {
            BACKGROUND.execute(new Runnable() {
                @Override
                public void run() {
                    final T body = answer();
                    // Unlike a Response from real retrofit, this one carries no headers and a null
                    // body, so nothing can be read from it but the address and status.
                    final Response response = new Response(url, status, reason, Collections.<Header>emptyList(), null);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 200) {
                                callback.success(body, response);
                            } else {
                                callback.failure(RetrofitError.httpError(url, response, null, null));
                            }
                        }
                    });
                }
            });
        }
    }
}

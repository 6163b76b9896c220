/*
 * Stand-in for the Spotify Android SDK's Player: a device playing one "spotify:track:" uri at a
 * time. It asks the Web API stand-in for the track's length, keeps the track, position and
 * playing/paused state on the clock, and tells its callbacks on the main thread.
 */
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import com.spotify.sdk.android.player.PlayerNotificationCallback.ErrorType;
import com.spotify.sdk.android.player.PlayerNotificationCallback.EventType;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Track;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Player {

    public interface InitializationObserver {

        void onInitialized(Player player);

        void onError(Throwable error);
    }

    private static final String TRACK_URI_PREFIX = "spotify:track:";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SpotifyService webApi = new SpotifyApi().getService();
    private final List<PlayerNotificationCallback> callbacks = new ArrayList<>();
    private final Runnable trackEnd = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            notifyEvent(EventType.TRACK_END);
        }
    };

    private String trackUri;
    /**
     * Length of the current track, or -1 until its lookup has answered.
     */
    private long durationMs = -1;
    private long positionMs;
    /**
     * Uptime at which the current stretch of playback started.
     */
    private long resumedAt;
    private boolean playing;
    /**
     * Counts play calls, so a lookup answering after a newer play or a shutdown is dropped.
     */
    private int playCount;

    Player() {
    }

    public void addPlayerNotificationCallback(PlayerNotificationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Loads the track, then sends TRACK_START and PLAY (or PAUSE when paused meanwhile); a uri that
     * is not a known track gets TRACK_UNAVAILABLE.
     */
    public void play(final String uri) {
        handler.removeCallbacks(trackEnd);
        final int play = ++playCount;
        trackUri = uri;
        durationMs = -1;
        positionMs = 0;
        playing = true;
        if (uri == null || !uri.startsWith(TRACK_URI_PREFIX)) {
            unavailable(uri);
            return;
        }
        webApi.getTrack(uri.substring(TRACK_URI_PREFIX.length()), new Callback<Track>() {
            @Override
            public void success(Track track, Response response) {
                if (play == playCount) {
                    durationMs = track.duration_ms;
                    notifyEvent(EventType.TRACK_START);
                    if (playing) {
                        start();
                        notifyEvent(EventType.PLAY);
                    } else {
                        notifyEvent(EventType.PAUSE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (play == playCount) {
                    unavailable(uri);
                }
            }
        });
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = position();
        playing = false;
        handler.removeCallbacks(trackEnd);
        if (durationMs >= 0) {
            notifyEvent(EventType.PAUSE);
        }
    }

    public void resume() {
        if (playing || trackUri == null) {
            return;
        }
        playing = true;
        if (durationMs >= 0) {
            start();
            notifyEvent(EventType.PLAY);
        }
    }

    public void seekToPosition(int positionInMs) {
        if (durationMs < 0) {
            return;
        }
        positionMs = Math.max(0, Math.min(positionInMs, durationMs));
        if (playing) {
            handler.removeCallbacks(trackEnd);
            start();
        }
    }

    /**
     * Called by Spotify.destroyPlayer: stops playback and drops the callbacks and pending events.
     */
    void shutdown() {
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
        playCount++;
        trackUri = null;
        playing = false;
    }

    private void start() {
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(trackEnd, durationMs - positionMs);
    }

    private long position() {
        if (playing && durationMs >= 0) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - resumedAt);
        }
        return positionMs;
    }

    private void unavailable(String uri) {
        trackUri = null;
        playing = false;
        final String details = "Track unavailable: " + uri;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerNotificationCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPlaybackError(ErrorType.TRACK_UNAVAILABLE, details);
                }
            }
        });
    }

    private void notifyEvent(final EventType type) {
        final PlayerState state = new PlayerState(playing, trackUri, position(), durationMs);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerNotificationCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPlaybackEvent(type, state);
                }
            }
        });
    }
}

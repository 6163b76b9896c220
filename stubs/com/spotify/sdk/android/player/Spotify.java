/*
 * Stand-in for the Spotify Android SDK's Spotify entry point: hands out the one shared Player to
 * its owners and shuts it down when the last owner lets go.
 */
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class Spotify {

    private static Player player;
    private static final Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private Spotify() {
    }

    /**
     * The observer hears on the main thread: onInitialized with the player, or onError when the
     * config carries no access token (and null is returned).
     */
    public static Player getPlayer(Config config, Object owner, final Player.InitializationObserver observer) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(config.oauthToken)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onError(new IllegalStateException("Login failed: no access token"));
                }
            });
            return null;
        }
        if (player == null) {
            player = new Player();
        }
        owners.add(owner);
        final Player initialized = player;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(initialized);
            }
        });
        return initialized;
    }

    public static void destroyPlayer(Object owner) {
        owners.remove(owner);
        if (owners.isEmpty() && player != null) {
            player.shutdown();
            player = null;
        }
    }
}

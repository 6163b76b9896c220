package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the Spotify access token and its expiry time in the app's shared preferences.
 */
public class SpotifyCredentialsHandler {

    private static final String PREFERENCES_NAME = "spotify.credentials";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES_AT = "expires_at";

    private SpotifyCredentialsHandler() {
    }

    /**
     * Stores the token; it expires expiresIn units from now. An empty token with no lifetime
     * disconnects.
     */
    public static void setToken(Context context, String token, long expiresIn, TimeUnit unit) {
        long expiresAt = System.currentTimeMillis() + unit.toMillis(expiresIn);

        getSharedPreferences(context).edit()
                .putString(ACCESS_TOKEN, token)
                .putLong(EXPIRES_AT, expiresAt)
                .apply();
    }

    /**
     * The stored token, or null when there is none, it is empty or it has expired.
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        String token = preferences.getString(ACCESS_TOKEN, null);
        long expiresAt = preferences.getLong(EXPIRES_AT, 0L);

        if (TextUtils.isEmpty(token) || expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return token;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

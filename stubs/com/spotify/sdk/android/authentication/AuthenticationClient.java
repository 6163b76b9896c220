/*
 * Stand-in for the Spotify Android SDK's AuthenticationClient. There is no Spotify account service
 * here: the sign-in grants at once. openLoginActivity starts no screen; it hands the caller's
 * onActivityResult, on the main thread, a result Intent carrying a TOKEN response whose access
 * token is derived locally (from a remembered login session, the request and the time) and lasts
 * one hour. clearCookies forgets the login session.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class AuthenticationClient {

    private static final String EXTRA_TYPE = "spotify.auth.type";
    private static final String EXTRA_ACCESS_TOKEN = "spotify.auth.access_token";
    private static final String EXTRA_EXPIRES_IN = "spotify.auth.expires_in";
    private static final String EXTRA_ERROR = "spotify.auth.error";

    private static final int TOKEN_LIFETIME_SECONDS = 3600;
    private static final String COOKIES = "spotify_login_cookies";
    private static final String SESSION = "session";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private AuthenticationClient() {
    }

    public static void openLoginActivity(final Activity activity, final int requestCode, AuthenticationRequest request) {
        final Intent result = new Intent();
        if (request.responseType == AuthenticationResponse.Type.TOKEN) {
            result.putExtra(EXTRA_TYPE, AuthenticationResponse.Type.TOKEN.name());
            result.putExtra(EXTRA_ACCESS_TOKEN, newAccessToken(activity, request));
            result.putExtra(EXTRA_EXPIRES_IN, TOKEN_LIFETIME_SECONDS);
        } else {
            result.putExtra(EXTRA_TYPE, AuthenticationResponse.Type.ERROR.name());
            result.putExtra(EXTRA_ERROR, "unsupported_response_type");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    deliverResult(activity, requestCode, Activity.RESULT_OK, result);
                }
            }
        });
    }

    /**
     * Reads the response from a login result; a cancelled or empty result gives Type.EMPTY.
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, 0, null, null);
        }
        return new AuthenticationResponse(
                AuthenticationResponse.Type.valueOf(intent.getStringExtra(EXTRA_TYPE)),
                intent.getStringExtra(EXTRA_ACCESS_TOKEN),
                intent.getIntExtra(EXTRA_EXPIRES_IN, 0),
                intent.getStringExtra(EXTRA_ERROR),
                null);
    }

    public static void clearCookies(Context context) {
        cookies(context).edit().remove(SESSION).apply();
    }

    /**
     * Hashes the login session, the request and the time into a URL-safe token.
     */
    private static String newAccessToken(Context context, AuthenticationRequest request) {
        String material = loginSession(context) + "|" + request.clientId + "|" + request.redirectUri
                + "|" + Arrays.toString(request.scopes) + "|" + System.currentTimeMillis();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(material.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, BASE64_FLAGS);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The session a login cookie would keep; made on the first sign-in after clearCookies.
     */
    private static String loginSession(Context context) {
        SharedPreferences cookies = cookies(context);
        String session = cookies.getString(SESSION, null);
        if (session == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            session = Base64.encodeToString(bytes, BASE64_FLAGS);
            cookies.edit().putString(SESSION, session).apply();
        }
        return session;
    }

    private static SharedPreferences cookies(Context context) {
        return context.getSharedPreferences(COOKIES, Context.MODE_PRIVATE);
    }

    /**
     * Calls the activity's onActivityResult as Android does when a started activity finishes.
     */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}

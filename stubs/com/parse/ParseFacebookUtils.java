/*
 * Stand-in for ParseFacebookUtils (Parse's Facebook add-on, not served): sign-in goes through the
 * real Parse SDK and server as "facebook" auth data {id, access_token, expiration_date} for the
 * configured com.facebook.FacebookAccount. The server checks it with
 * stubs/parse-server/facebook-auth.js.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String TAG = "ParseFacebookUtils";
    private static final String AUTH_TYPE = "facebook";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static boolean initialized;

    private ParseFacebookUtils() {
    }

    /**
     * Registers the "facebook" auth type with Parse once. Parse then hands the stored auth data of
     * a linked current user to onRestore (which sets the current access token), and null on log
     * out (which clears it). Must run after Parse.initialize.
     */
    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
            @Override
            public boolean onRestore(Map<String, String> authData) {
                if (authData == null) {
                    AccessToken.setCurrentAccessToken(null);
                    return true;
                }
                try {
                    AccessToken.setCurrentAccessToken(new AccessToken(authData.get("access_token"),
                            authData.get("id"), newDateFormat().parse(authData.get("expiration_date"))));
                    return true;
                } catch (java.text.ParseException e) {
                    Log.w(TAG, "Cannot restore the Facebook token from " + authData, e);
                    return false;
                }
            }
        });
        initialized = true;
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    /**
     * Signs in the configured account, or cancels (null user, null error) when it has no id. The
     * callback runs on the main thread.
     */
    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity,
            Collection<String> permissions, final LogInCallback callback) {
        synchronized (ParseFacebookUtils.class) {
            if (!initialized) {
                throw new IllegalStateException("You must call ParseFacebookUtils.initialize() first");
            }
        }
        Log.i(TAG, "Facebook login from " + activity.getClass().getSimpleName()
                + " with permissions " + permissions);

        String id = FacebookAccount.get(FacebookAccount.ID);
        Task<ParseUser> login;
        final AccessToken token;
        if (id == null) {
            token = null;
            login = Task.cancelled();
        } else {
            token = new AccessToken(FacebookAccount.tokenFor(id), id,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            Map<String, String> authData = new HashMap<>();
            authData.put("id", token.getUserId());
            authData.put("access_token", token.getToken());
            authData.put("expiration_date", newDateFormat().format(token.getExpires()));
            login = ParseUser.logInWithInBackground(AUTH_TYPE, authData);
        }

        login.continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                ParseUser user = null;
                ParseException error = null;
                if (task.isFaulted()) {
                    Exception e = task.getError();
                    error = e instanceof ParseException
                            ? (ParseException) e : new ParseException(e);
                } else if (!task.isCancelled()) {
                    user = task.getResult();
                    AccessToken.setCurrentAccessToken(token);
                }
                if (callback != null) {
                    callback.done(user, error);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return login;
    }

    /**
     * Sign-in here hands no result back through the activity, so there is nothing to finish.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The ISO 8601 UTC form Facebook dates take in auth data.
     */
    private static SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}

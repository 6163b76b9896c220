/*
 * Sets up the process-wide services when the app starts and exposes them to screens. onCreate
 * starts the Facebook, Adjust, Crashlytics and Parse SDKs, and builds one shared SpotifyApi,
 * MediaPlayerManager, InAppBillingManager and TrackingManager. Parse is configured from string
 * resources, with local data store enabled and a custom server used only when one is given. Other
 * code reaches these shared objects through from(context), which casts the application context,
 * and then calls the getters. Adjust is kept informed of activity resume and pause through a
 * registered lifecycle callback.
 */
package net.jalvivia.android.fresh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCrashReporting;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;

import io.fabric.sdk.android.Fabric;

import kaaes.spotify.webapi.android.SpotifyApi;

import net.jalvivia.android.fresh.managers.SettingsManager;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.Configuration;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.ProductItem;
import net.jalvivia.android.fresh.model.PurchaseItem;
import net.jalvivia.android.fresh.model.Report;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.model.Wink;
import net.jalvivia.android.fresh.tracking.TrackingManager;
import net.jalvivia.android.fresh.utils.InAppBillingManager;

public class ParseApplication extends Application {

    /**
     * Same file name as SettingsManager uses, so both read and write one shared preferences store.
     */
    private static final String PREFS_NAME = "preferences";

    private SpotifyApi spotifyApi;
    private MediaPlayerManager mediaPlayerManager;
    private TrackingManager trackingManager;
    private InAppBillingManager inAppBillingManager;

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate();

        String appToken = "ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Registered once here, it covers every activity in the process, so each activity does not
        // need its own Adjust calls.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        initializeLeakCanary();
        Fabric.with(this, new Crashlytics());

        spotifyApi = new SpotifyApi();
        // The MediaPlayerManager gets its own SettingsManager, but it reads the same "preferences"
        // file as every other SettingsManager instance.
        mediaPlayerManager = new MediaPlayerManager(this, new SettingsManager(this));

        inAppBillingManager = new InAppBillingManager(getApplicationContext());

        trackingManager = new TrackingManager(this);

        // Register your parse models
        ParseCrashReporting.enable(this);
        // Parse needs subclasses registered before Parse.initialize, so these calls must stay
        // above that call.
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Photos.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(ChatRoom.class);
        ParseObject.registerSubclass(Wink.class);
        ParseObject.registerSubclass(Notification.class);
        ParseObject.registerSubclass(PurchaseItem.class);
        ParseObject.registerSubclass(Configuration.class);
        ParseObject.registerSubclass(ProductItem.class);
        ParseObject.registerSubclass(Report.class);

        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this)
            .applicationId(getString(R.string.parse_app_id))
            .clientKey(getString(R.string.parse_client_key))
            .enableLocalDataStore();

        // An empty resource string means no custom server, and the builder keeps its default
        // server.
        String customServerUrl = getString(R.string.parse_server_url);
        if (!customServerUrl.isEmpty()) {
            builder.server(customServerUrl);
        }

        Parse.initialize(builder.build());

        // Initialize ParseFacebookUtils
        ParseFacebookUtils.initialize(getApplicationContext());

        // A blank ACL grants no public access, and passing true adds read and write access for the
        // current user. Every new ParseObject therefore starts out private to whoever creates it.
        ParseACL defaultACL = new ParseACL();
        ParseACL.setDefaultACL(defaultACL, true);

    }

    private void initializeLeakCanary() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(SettingsManager.LEAK_CANARY_ENABLED, false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable before any SDK setup.
        MultiDex.install(this);
    }

    public SpotifyApi getSpotifyApi() {
        return spotifyApi;
    }

    public TrackingManager getTrackingManager() {
        return trackingManager;
    }

    /**
     * Throws ClassCastException if the manifest's application class is not ParseApplication.
     */
    public static ParseApplication from(Context context) {
        return (ParseApplication) context.getApplicationContext();
    }

    public MediaPlayerManager getMediaPlayerManager() {
        return mediaPlayerManager;
    }

    /**
     * Forwards only the resume and pause events to Adjust, which uses them to track sessions. The
     * other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Empty
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Empty
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Empty
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Empty
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Empty
        }
    }

    public InAppBillingManager getInAppBillingManager() {
        return inAppBillingManager;
    }
}

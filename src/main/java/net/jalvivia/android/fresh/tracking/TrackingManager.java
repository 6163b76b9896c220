package net.jalvivia.android.fresh.tracking;

import android.content.Context;
import android.util.Log;

import net.jalvivia.android.fresh.model.User;

import org.json.JSONObject;

/**
 * Single entry point for analytics: screen views, events and user properties. The analytics
 * services are not part of this build, so every call is written to the app's log under the tag
 * "Tracking".
 */
public class TrackingManager {

    private static final String TAG = "Tracking";

    /**
     * The context is not kept: logging needs none, so the manager never holds an activity.
     */
    public TrackingManager(Context context) {
    }

    public void logScreenView(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    /**
     * The properties are logged as their JSON text; null logs the event alone.
     */
    public void logEvent(String eventName, JSONObject properties) {
        if (properties == null) {
            logEvent(eventName);
        } else {
            Log.i(TAG, "event " + eventName + " " + properties.toString());
        }
    }

    /**
     * Called once a new selfie has been saved.
     */
    public void logSelfieUploaded() {
        logEvent("EVENT_SELFIE_UPLOADED");
    }

    /**
     * Properties of the signed-in user as sent to Google Analytics. A null user logs nothing.
     */
    public void setUserGAProperties(User user) {
        if (user != null) {
            Log.i(TAG, "GA user properties " + userProperties(user));
        }
    }

    /**
     * Properties of the signed-in user as sent to Amplitude. A null user logs nothing.
     */
    public void setUserAmplitudeProperties(User user) {
        if (user != null) {
            Log.i(TAG, "Amplitude user properties " + userProperties(user));
        }
    }

    private String userProperties(User user) {
        return "userId=" + user.getObjectId()
                + " age=" + user.getAge()
                + " genderWoman=" + user.getGenderWoman()
                + " lookingFor=" + user.getLookingFor()
                + " points=" + user.getPoints();
    }
}

/*
 * Stand-in for the Facebook SDK's AppEventsLogger: there is no analytics service here, so app
 * activation is only logged.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp: " + context.getClass().getName());
    }
}

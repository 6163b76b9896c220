/*
 * Stand-in for ParseCrashReporting (absent from Parse 1.13.1, and no crash service here): enabling
 * is only logged; crashes are recorded by the Crashlytics stand-in.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public final class ParseCrashReporting {

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
        Log.i("ParseCrashReporting", "Crash reporting enabled for " + context.getPackageName());
    }
}

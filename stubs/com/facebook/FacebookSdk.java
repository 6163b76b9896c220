/*
 * Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up here, so the start is
 * only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "Facebook stand-in initialized for " + context.getPackageName());
    }
}

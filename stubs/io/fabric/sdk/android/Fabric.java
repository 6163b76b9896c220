/*
 * Stand-in for Fabric (no Fabric service here): with() starts the given kits once per process
 * and logs which ones run.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * A second call keeps the first instance and its kits.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
                Log.i("Fabric", "Started kit " + kit.getClass().getSimpleName());
            }
        }
        return singleton;
    }
}

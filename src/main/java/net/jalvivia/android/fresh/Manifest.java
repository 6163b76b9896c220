/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package net.jalvivia.android.fresh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.jalvivia.android.fresh.permission.C2D_MESSAGE";
    }
}

package net.jalvivia.android.fresh.screen.activities;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's face detector answering "one face" (Robolectric lacks the detector's native part,
 * where every photo has none).
 */
@Implements(FaceDetector.class)
public class FaceFound {

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        return 1;
    }
}

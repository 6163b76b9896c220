package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.FaceDetector;

import java.io.IOException;

import timber.log.Timber;

/**
 * Decoding of captured photos: EXIF rotation, downscaling to a target width and face detection.
 */
public class BitmapUtils {

    /**
     * Upper bound of faces the detector looks for; one is enough to accept a photo.
     */
    private static final int MAX_FACES = 5;

    private BitmapUtils() {
    }

    /**
     * Decodes the photo at path, upright, and no wider than maxWidth (a maxWidth of 0 or less keeps
     * the full size). Returns null when the file cannot be decoded.
     */
    public static Bitmap getFullImageFromFilePath(Context context, String path, int maxWidth) {
        int rotation = readRotation(path);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // For a photo turned a quarter, the width on screen is the stored height.
        int uprightWidth = rotation == 90 || rotation == 270 ? bounds.outHeight : bounds.outWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = maxWidth > 0 ? computeSampleSize(uprightWidth, maxWidth) : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        bitmap = rotate(bitmap, rotation);

        // The power-of-two sampling leaves the bitmap between maxWidth and twice that; the
        // remainder is scaled exactly, keeping the ratio.
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth())));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Decodes the photo at path at full size and turns it upright according to its EXIF
     * orientation. Returns null when the file cannot be decoded.
     */
    public static Bitmap resolveBitmapFixedRotation(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return rotate(bitmap, readRotation(path));
    }

    /**
     * Runs Android's face detector on a copy of the bitmap. The detector needs an RGB_565 bitmap
     * of even width, so the copy drops the last column of an odd-width photo.
     */
    public static boolean faceDetected(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth() - bitmap.getWidth() % 2;
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }

        Bitmap detectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(detectionBitmap).drawBitmap(bitmap, 0, 0, null);

        FaceDetector faceDetector = new FaceDetector(width, height, MAX_FACES);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = faceDetector.findFaces(detectionBitmap, faces);
        detectionBitmap.recycle();

        Timber.d("Faces detected : %d", count);
        return count > 0;
    }

    /**
     * Largest power of two that keeps the decoded width at or above the target width.
     */
    private static int computeSampleSize(int width, int targetWidth) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Clockwise rotation in degrees given by the file's EXIF orientation; 0 when there is none or
     * the file cannot be read.
     */
    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Timber.e(e, "Cannot read EXIF of %s", path);
            return 0;
        }
    }

    /**
     * Returns the bitmap turned by degrees; the source is recycled when a new bitmap is made.
     */
    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

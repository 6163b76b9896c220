/*
 * Turns one bitmap into encoded bytes. The builder starts as lossless PNG at quality 100, and
 * calling toJpeg before toByteArray switches it to JPEG at quality 90; the format choice made last
 * wins.
 */
package net.jalvivia.android.fresh.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Fluent encoder: Bitmapper.withBitmap(bitmap).toJpeg().toByteArray().
 */
public class Bitmapper {

    private static final int JPEG_QUALITY = 90;

    private final Bitmap bitmap;
    /**
     * PNG is lossless and ignores the quality value, so the 100 only matters once toJpeg changes
     * the format.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 100;

    private Bitmapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Bitmapper withBitmap(Bitmap bitmap) {
        return new Bitmapper(bitmap);
    }

    public Bitmapper toJpeg() {
        format = Bitmap.CompressFormat.JPEG;
        quality = JPEG_QUALITY;
        return this;
    }

    /**
     * The encoded bytes, or null when there is no bitmap or encoding fails.
     */
    public byte[] toByteArray() {
        // Compressing a recycled bitmap throws, so that case also returns null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, stream)) {
            return null;
        }
        return stream.toByteArray();
    }
}

/*
 * Produces a copy of a Glide bitmap, at the source's own size, in which only a rounded rectangle
 * of the source is painted. transform takes a target bitmap from the pool, paints through a shader
 * of the source and returns the result wrapped with the same pool; radius and margin, fixed at
 * construction, drive both the drawing and getId.
 */
package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that rounds the four corners with the given radius, in pixels. The image
 * is drawn inset by margin pixels on every side; what lies outside stays transparent.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private final BitmapPool bitmapPool;
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(Glide.get(context).getBitmapPool(), radius, margin);
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius, int margin) {
        this.bitmapPool = pool;
        this.radius = radius;
        this.margin = margin;
    }

    /**
     * outWidth and outHeight are ignored: the output always has the source's width and height.
     */
    @Override public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();

        // The pool returns null when it holds no bitmap of this size and config, hence the
        // fallback; ARGB_8888 keeps the alpha the transparent area needs.
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With no local matrix the shader maps source pixel (x, y) to canvas (x, y), so the margin
        // crops the edges instead of shrinking the image.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // For a 100 x 80 source with margin 4 the rectangle runs from 4,4 to 96,76.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        // Releasing the resource hands the bitmap back to bitmapPool.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * Radius and margin are part of the cache key.
     */
    @Override public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}

/*
 * A Glide bitmap transformation that redraws the source image onto a new bitmap of the same size
 * through a PorterDuff DARKEN filter of the given color. The requested output size is ignored, and
 * the result goes back to Glide wrapped with the bitmap pool.
 */
package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class ColorFilterTransformation implements Transformation<Bitmap> {

    private final BitmapPool bitmapPool;
    private final Context context;
    private final int color;

    public ColorFilterTransformation(Context context, int color) {
        this(context, color, Glide.get(context).getBitmapPool());
    }

    public ColorFilterTransformation(Context context, int color, BitmapPool pool) {
        this.context = context.getApplicationContext();
        this.bitmapPool = pool;
        this.color = color;
    }

    @Override public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // A source with no known config is drawn into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // For an opaque color, DARKEN keeps the darker value per channel, so channels lighter than
        // the color take its value and darker ones stay.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN);
        paint.setColorFilter(filter);
        paint.setAntiAlias(true);
        canvas.drawBitmap(source, 0, 0, paint);

        // The source bitmap stays Glide's: it recycles or pools it once the new one is returned.

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override public String getId() {
        // Glide uses this id in cache keys, so each color gets its own cached results.
        return "filter-" + color;
    }
}

package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that blurs the image. The source is first scaled down by sampling, then
 * blurred with three passes of a box blur of the given radius (close to a gaussian blur), and the
 * result is returned at the reduced size; the ImageView scales it back up.
 */
public class BlurTransformation implements Transformation<Bitmap> {

    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;
    private static final int PASSES = 3;

    private final BitmapPool bitmapPool;
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context) {
        this(Glide.get(context).getBitmapPool(), DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(BitmapPool pool, int radius, int sampling) {
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);

        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            // Horizontal pass into buffer, then vertical pass back into pixels.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * One-dimensional running-sum box blur over each of the lines of in. A line holds length
     * samples, step apart; consecutive lines start lineStep apart. Samples beyond either end
     * repeat the edge sample.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int last = start + (length - 1) * step;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int pixel = in[start + clamp(k, length) * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                int outgoing = in[start + clamp(x - radius, length) * step];
                int incoming = x + radius + 1 < length ? in[start + (x + radius + 1) * step] : in[last];
                a += (incoming >>> 24) - (outgoing >>> 24);
                r += ((incoming >> 16) & 0xff) - ((outgoing >> 16) & 0xff);
                g += ((incoming >> 8) & 0xff) - ((outgoing >> 8) & 0xff);
                b += (incoming & 0xff) - (outgoing & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : index >= length ? length - 1 : index;
    }

    /**
     * Radius and sampling are part of the cache key.
     */
    @Override public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}

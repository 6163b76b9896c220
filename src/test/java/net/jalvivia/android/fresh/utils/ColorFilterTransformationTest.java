/*
 * Checks that ColorFilterTransformation.transform leaves the source bitmap it is given unrecycled.
 */
package net.jalvivia.android.fresh.utils;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import net.jalvivia.android.fresh.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ColorFilterTransformationTest extends AppTest {

    /**
     * The image loader's own bitmap, which it may still cache or pool, is left usable.
     */
    @Test
    public void theSourceBitmapIsLeftToTheImageLoader() {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapPoolAdapter pool = new BitmapPoolAdapter();
        // The target size equals the source's 4 by 4; the returned resource is ignored, as only
        // the source's state is checked.
        new ColorFilterTransformation(RuntimeEnvironment.getApplication(), Color.GRAY, pool)
                .transform(BitmapResource.obtain(source, pool), 4, 4);
        assertFalse(source.isRecycled());
    }
}

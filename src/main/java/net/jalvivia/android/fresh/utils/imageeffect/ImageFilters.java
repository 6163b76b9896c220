package net.jalvivia.android.fresh.utils.imageeffect;

import android.graphics.Bitmap;

/**
 * Colour effects that return a new bitmap and leave the source untouched.
 */
public class ImageFilters {

    /**
     * Luma weights of the red, green and blue channels.
     */
    private static final double GS_RED = 0.299;
    private static final double GS_GREEN = 0.587;
    private static final double GS_BLUE = 0.114;

    public Bitmap applyGreyscaleEffect(Bitmap src) {
        return applySepiaToningEffect(src, 0, 0, 0, 0);
    }

    /**
     * Greyscale, then each channel raised by depth times its factor and capped at 255. With depth
     * 10 and factors .88, 2.45, 1.43 a grey pixel gains 8, 24 and 14.
     */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        int addRed = (int) (depth * red);
        int addGreen = (int) (depth * green);
        int addBlue = (int) (depth * blue);

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = pixel >>> 24;
            int grey = (int) (GS_RED * ((pixel >> 16) & 0xff)
                    + GS_GREEN * ((pixel >> 8) & 0xff)
                    + GS_BLUE * (pixel & 0xff));

            int r = Math.min(255, grey + addRed);
            int g = Math.min(255, grey + addGreen);
            int b = Math.min(255, grey + addBlue);
            pixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}

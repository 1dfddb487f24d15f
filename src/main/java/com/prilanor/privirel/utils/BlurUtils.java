package com.prilanor.privirel.utils;

import android.graphics.Bitmap;

/**
 * Blur for devices without the platform blur; it shares BitmapUtils' box blur.
 */
public class BlurUtils {

    /**
     * With canReuseInBitmap and a mutable source, the blurred pixels are written back into the
     * source, which is returned; otherwise a new bitmap is returned.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // A null result from blurBitmap is returned as is, before the source is touched.
        Bitmap blurred = BitmapUtils.blurBitmap(null, source, radius);
        if (blurred == null || !canReuseInBitmap || !source.isMutable()) {
            return blurred;
        }
        // The blurred pixels are copied into the source through an int array of width times
        // height.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        blurred.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        source.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return source;
    }
}

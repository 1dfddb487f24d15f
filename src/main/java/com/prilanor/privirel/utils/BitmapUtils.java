package com.prilanor.privirel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prilanor.privirel.FkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers that log and return null or false where Android would throw or run out of memory.
 */
public class BitmapUtils {

    /**
     * Like Bitmap.createBitmap, but returns null when memory runs out or the size is invalid.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            FkLog.error("createBitmap " + width + "x" + height + ": " + e);
            return null;
        }
    }

    /**
     * A BitmapDrawable gives its own bitmap. Other drawables are drawn at their intrinsic size,
     * else at their bounds, else at 1x1 (so a ColorDrawable still gives its colour). Null when
     * there is nothing to draw from or no bitmap can be made.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A BitmapDrawable without a bitmap is drawn like any other drawable below.
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Bounds are saved and restored, so drawing here does not move the drawable where it is
        // shown elsewhere.
        Rect oldBounds = drawable.copyBounds();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Colour and shape drawables report -1 here.
        if (width <= 0 || height <= 0) {
            width = oldBounds.width();
            height = oldBounds.height();
        }
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * Decodes an image from the app's assets; null if it is missing or not an image.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // decodeStream returns null, not an exception, for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            FkLog.error("loadAssetBitmap " + assetPath + ": " + e.getLocalizedMessage());
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * The part of the source at (x, y) of the given size, clipped to the source; null if the
     * source is null or nothing of the area lies inside it.
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // A 100x80 source with x = -10, y = 70, width 50 and height 20 clips to left 0, top 70,
        // right 40, bottom 80, giving a 40x10 crop.
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(source.getWidth(), x + width);
        int bottom = Math.min(source.getHeight(), y + height);
        if (right <= left || bottom <= top) {
            return null;
        }
        try {
            return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            FkLog.error("cropBitmap: " + e);
            return null;
        }
    }

    /**
     * The source scaled to width x height, smoothed when filter is true; null on failure.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean filter) {
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // Android may return the source itself when the size already matches, so check before
            // recycling the source.
            return Bitmap.createScaledBitmap(source, width, height, filter);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            FkLog.error("scaleBitmap: " + e);
            return null;
        }
    }

    /**
     * A blurred copy of the source: three box-blur passes of the given radius (1 to 25 px, as
     * RenderScript allows), which comes close to a Gaussian blur. The source is left as it is.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Radius 0.4 rounds to 0 and becomes 1; radius 30 becomes 25.
        int r = Math.max(1, Math.min(25, Math.round(radius)));
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            return null;
        }
        // Two int arrays of width * height each; at 1080x1920 each takes about 8 MB.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // Rows go from pixels into buffer, then columns back into pixels, so pixels holds the
            // result after each pass.
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        // result is a new mutable ARGB_8888 bitmap, so setPixels is allowed on it.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Radius 2 averages 5 pixels.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // The first window is centred on index 0; indices below 0 repeat the edge pixel.
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                // >>> keeps alpha positive; the other channels are masked after >>.
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down. Sums stay below 255 * 51, well inside
                // int.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel entering on the right is added and the one
                // leaving on the left is dropped, with edges clamped.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                b += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Writes the bitmap as PNG, creating the parent folders; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 is ignored.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            FkLog.error("saveBitmap " + path + ": " + e.getLocalizedMessage());
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Bitmap.getPixels with the bitmap as first argument; the other arguments are the same.
     */
    public static void getPixels(Bitmap bitmap, int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        // Android throws if pixels is too short for the offset, stride and area.
        bitmap.getPixels(pixels, offset, stride, x, y, width, height);
    }
}

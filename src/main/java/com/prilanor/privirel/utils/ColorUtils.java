package com.prilanor.privirel.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils {
    /**
     * At most this many samples are taken along each side of the region.
     */
    private static final int MAX_SAMPLES = 64;

    /**
     * Average colour (alpha included) of the region, clipped to the bitmap. A null bitmap or a
     * region with nothing inside the bitmap gives Color.TRANSPARENT.
     */
    public static int extract(Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Color.TRANSPARENT;
        }
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(bitmap.getWidth(), x + w);
        int bottom = Math.min(bitmap.getHeight(), y + h);
        if (right <= left || bottom <= top) {
            return Color.TRANSPARENT;
        }
        // At most about MAX_SAMPLES points are read per side. For example, a 200 px wide region
        // gives step 3 and 67 columns, and regions under 64 px have every pixel read.
        int stepX = Math.max(1, (right - left) / MAX_SAMPLES);
        int stepY = Math.max(1, (bottom - top) / MAX_SAMPLES);
        // The sums are kept in long so they stay exact whatever the sample count.
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        for (int py = top; py < bottom; py += stepY) {
            for (int px = left; px < right; px += stepX) {
                int color = bitmap.getPixel(px, py);
                a += Color.alpha(color);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
                count++;
            }
        }
        // count is at least 1 here because the clipped region is not empty. The averages are
        // truncated.
        return Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
    }

    /**
     * Parses "#RRGGBB" (opaque) or "#AARRGGBB".
     *
     * @throws IllegalArgumentException for anything else
     */
    public static int parseColor(String color) {
        if (color == null || color.length() < 1 || color.charAt(0) != '#') {
            throw new IllegalArgumentException("Unknown color: " + color);
        }
        String hex = color.substring(1);
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("Unknown color: " + color);
        }
        long value;
        try {
            // This parses as long because eight hex digits such as FF000000 exceed the int range.
            // The cast below keeps the low 32 bits.
            value = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown color: " + color);
        }
        if (hex.length() == 6) {
            // Six digits carry no alpha, so FF is put in the alpha byte. For example, #00FF00
            // gives 0xFF00FF00.
            value |= 0xFF000000L;
        }
        return (int) value;
    }
}

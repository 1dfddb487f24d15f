package com.prilanor.privirel.utils;

import android.content.res.Resources;

/**
 * dp/px conversion with the display density of Resources.getSystem(), so it needs no Context and
 * works in static initializers.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel; negative distances stay negative, e.g. -20 dp at density 2
     * gives -40.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * density());
    }

    /**
     * This gives the same result as dpToPx for whole dp values.
     */
    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    /**
     * The inverse of toPixels: pixels to dp, rounded.
     */
    public static int fromPixels(int px) {
        // For example, 45 px at density 2 gives 22.5, which rounds to 23.
        return Math.round(px / density());
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}

package com.prilanor.privirel.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts the theme's font metrics to pixels: offsets are in dp, text sizes in sp, so the
 * user's font scale applies to sizes only.
 */
public class ScaleUtils {

    public static int scaleOffset(int dp) {
        return DensityUtils.dpToPx(dp);
    }

    /**
     * 0 or less stays 0 or less, which callers treat as "no size in the theme".
     */
    public static int scaleTextSize(int sp) {
        // applyDimension applies density and the user's font scale. For example, 14 sp at density
        // 2 with font scale 1.15 gives 32.2, which rounds to 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()));
    }
}

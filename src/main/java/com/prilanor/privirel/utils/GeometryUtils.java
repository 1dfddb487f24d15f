/*
 * Static helpers for point-in-rectangle tests with inclusive edges, and for integer clamping.
 */
package com.prilanor.privirel.utils;

public class GeometryUtils {

    public static boolean isPointInRect(float x, float y, float rx, float ry, float rWidth, float rHeight) {
        return (x >= rx && x <= rx + rWidth && y >= ry && y <= ry + rHeight);
    }

    /**
     * Reversed bounds are swapped first, so clamp(15, 0, 10) returns 10.
     */
    public static int clamp(int value, int max, int min) {
        if (max <= min) {
            int temp = min;
            min = max;
            max = temp;
        }
        return Math.min(max, Math.max(min, value));
    }
}

package com.prilanor.privirel.fancytabbar.interpolator;

/**
 * Maps the elapsed fraction 0..1 of the indicator animation to its progress 0..1.
 */
public interface TabInterpolator {
    /**
     * Should map 0 to 0 and 1 to 1, as DefaultTabInterpolator does.
     */
    float getInterpolation(float input);
}

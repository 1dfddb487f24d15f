/*
 * Cosine ease-in-out for the tab indicator, equal to 0.5 minus cos(input·π)/2.
 */
package com.prilanor.privirel.fancytabbar.interpolator;

/**
 * Accelerates, then decelerates: f(0) = 0, f(0.5) = 0.5, f(1) = 1.
 */
public class DefaultTabInterpolator implements TabInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}

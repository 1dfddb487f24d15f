package org.cysarix.gesturetrails.trail;

/**
 * How touch input is turned into trail points; only EQUAL_DISTANCE uses a sample distance.
 */
public enum SetupWizard$Sampler {
    EQUAL_DISTANCE,
    HERMITE,
    TOUCH_DOTS,
    SMOOTH_TOUCH_DOTS
}

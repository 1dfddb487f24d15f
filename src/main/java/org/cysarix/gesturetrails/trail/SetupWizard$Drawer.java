package org.cysarix.gesturetrails.trail;

/**
 * Shape used to paint the trail; BITMAP needs a bitmap name in the config.
 */
public enum SetupWizard$Drawer {
    BITMAP,
    ROUND_LINE,
    SIMPLE_CIRCLE,
    SIMPLE_RECT
}

/*
 * Callback fired on each animation tick while trails remain to draw.
 */
package org.cysarix.gesturetrails.trail;

public interface TrailListener {
    void onTrailFrame();
}

// Stands in for the native input engine's TouchPoint (com.prilanor.fkinputengineandroid), which
// cannot be had: a position in keyboard view pixels; (-1, -1) is no position.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class TouchPoint {
    public float x;
    public float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

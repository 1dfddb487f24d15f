package com.prilanor.privirel.model;

/**
 * A touch position in view pixels, e.g. one sample of a swipe path.
 */
public class Point {
    /**
     * Immutable, so a sample can be shared between lists without copying.
     */
    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

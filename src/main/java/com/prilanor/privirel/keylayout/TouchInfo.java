package com.prilanor.privirel.keylayout;

import com.prilanor.privirel.model.KeyboardTouchState;

/**
 * Helper class used to track touch information and state.
 */
public class TouchInfo {
    /**
     * Mutable state for one pointer: the index of the key it is on, where it first touched down,
     * the repeat count and whether it is pressed.
     */
    private KeyboardTouchState state;
    private int keyIndex = -1;
    private float downX;
    private float downY;
    private int repeatCount;
    private boolean pressed;

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public KeyboardTouchState getState() {
        return state;
    }

    public void setState(KeyboardTouchState state) {
        this.state = state;
    }

    public float getDownX() {
        return downX;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public float getDownY() {
        return downY;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }
}

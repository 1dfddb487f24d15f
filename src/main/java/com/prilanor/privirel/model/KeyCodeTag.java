package com.prilanor.privirel.model;

/**
 * View tag naming the key code a panel button stands for, e.g. "return".
 */
public class KeyCodeTag {
    /**
     * Final: the code of a tag never changes after construction.
     */
    private final String code;

    public KeyCodeTag(String code) {
        this.code = code;
    }
}

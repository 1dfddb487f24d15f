// Stands in for the native input engine's KeyData (com.prilanor.fkinputengineandroid), which cannot
// be had: one character key's label and rectangle in keyboard view pixels.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class KeyData {
    final char label;
    final int x;
    final int y;
    final int width;
    final int height;

    /**
     * The app passes constants in the first three arguments and the byte; their meaning is not
     * known and the engine does not use them.
     */
    public KeyData(float unusedA, float unusedB, boolean unusedC, char label, int height, byte unusedD,
                   int row, int width, int x, int y) {
        this.label = label;
        this.height = height;
        this.width = width;
        this.x = x;
        this.y = y;
    }
}

package com.prilanor.privirel.model;

/**
 * Geometry and labels of one character key as handed to the input engine. Positions and sizes
 * are in view pixels.
 */
public class Key {
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Gap, label count, edge flags, row and index have only setters; this class never reads them.
     */
    private int gap;
    private char[] labels;
    /**
     * labelCount is set separately and is not checked against labels.length.
     */
    private int labelCount;
    private int edgeFlags;
    private int rowNo;
    private int keyIndexInRow;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width of the spacer key directly before this one, or 0.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    public char[] getLabels() {
        return labels;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getLabels.
     */
    public void setLabels(char[] labels) {
        this.labels = labels;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    /**
     * 1 after a spacer key or at the start, 2 before a spacer key, 0 otherwise.
     */
    public void setEdgeFlags(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public void setKeyIndexInRow(int keyIndexInRow) {
        this.keyIndexInRow = keyIndexInRow;
    }
}

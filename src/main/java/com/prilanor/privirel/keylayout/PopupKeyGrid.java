/*
 * Lays out long-press popup labels in a GridView of one or two rows and tracks which cell the
 * moving touch selects. setKeys must run before updatePosition or selectAt, since they use the
 * columns, key size and adapter it sets up. Labels fill the grid from the last cell backwards,
 * with blank cells at the front; updatePosition swaps the cell under the first touch into the last
 * slot and selects it.
 */
package com.prilanor.privirel.keylayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.DrawableManager;

public class PopupKeyGrid {
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    private PopupGridAdapter adapter;

    private CharSequence[] popupKeys;
    private int edgeThreshold;
    private int originX;
    private int originY;
    private int keyWidth;
    private int keyHeight;
    private int touchX;
    private int touchY;
    private int columns;
    private int rows;
    private int totalCells;
    private int keyCount;
    private int selectedIndex;


    public PopupKeyGrid(Context context, Drawable background) {
        this.context = context;
        // computeIndex uses this as the lower bound of the y that splits the two rows.
        this.edgeThreshold = 3 - (int)Constant.keyboardTop;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = (GridView)this.inflater.inflate(R.layout.popup_gridview, null);

        setBackground(background);
    }

    public void setBackground(Drawable drawable) {
        if (drawable != null) {
            DrawableManager.INSTANCE.setBackgroundDrawable(gridView,drawable);
        }
    }

    /**
     * Up to 4 labels use one row; more use two rows of (n+1)/2 columns. E.g. 7 labels give 2 x 4 =
     * 8 cells: labels[0] lands in cell 7, labels[6] in cell 1, and cell 0 holds a blank.
     */
    public void setKeys(CharSequence[] keyLabels, int targetKeyWidth, int targetKeyHeight) {
        FkLog.debug(String.format("keyWidth = %d, keyHeight = %d", targetKeyWidth, targetKeyHeight));
        this.keyWidth = targetKeyWidth;
        this.keyHeight = targetKeyHeight;
        this.keyCount = keyLabels.length;
        this.rows = this.keyCount > 4 ? 2 : 1;
        this.columns = this.keyCount > 4 ? this.keyCount + 1 >> 1 : this.keyCount;
        this.totalCells = this.rows * this.columns;
        this.popupKeys = new CharSequence[this.totalCells];
        for (int i = 0; i < this.keyCount; i++) {
            this.popupKeys[this.totalCells - 1 - i] = keyLabels[i];
        }

        for (int i = 0; i < this.totalCells - this.keyCount; i++) {
            this.popupKeys[i] = String.valueOf(' ');
        }

        this.gridView.setNumColumns(this.columns);
        // The adapter is created once and later refreshed with the new cells.
        if (this.adapter == null) {
            this.adapter = new PopupGridAdapter(this.context, this.popupKeys, targetKeyWidth, targetKeyHeight);
            this.gridView.setAdapter(this.adapter);
        } else {
            this.adapter.updateItems(this.popupKeys, targetKeyWidth, targetKeyHeight);
        }
    }

    /**
     * Padding is added to the origin so column edges line up with cells; the index is taken at the
     * touched key's horizontal centre.
     */
    public void updatePosition(int x, int y, int childTouchX, int childTouchY) {
        originX = x + getPaddingLeft();
        originY = y + getPaddingTop();
        touchX = childTouchX;
        touchY = childTouchY;

        int index = computeIndex(touchX + keyWidth / 2, touchY);
        if (index != totalCells - 1) {
            CharSequence temp = popupKeys[index];
            popupKeys[index] = popupKeys[totalCells - 1];
            popupKeys[totalCells - 1] = temp;
        }
        selectIndex(index);
    }

    /**
     * The column is the first whose right edge lies past x, else the last. E.g. originX 100,
     * keyWidth 50, 4 columns, x 180 gives column 1. With two rows, a y below max(touchY -
     * keyHeight, edgeThreshold) moves to the second row.
     */
    private int computeIndex(int x, int y) {
        int referenceCol = -1;
        for (int col = 1; col < columns; col++) {
            if (x < originX + keyWidth * col) {
                referenceCol = col - 1;
                break;
            }
        }

        if (referenceCol < 0) {
            referenceCol = columns - 1;
        }

        int index = referenceCol;
        if (rows > 1) {
            if (y > Math.max(touchY - keyHeight, edgeThreshold)) {
                index += columns;
            }
        }

        return index;
    }

    /**
     * Indexes of blank padding cells are ignored, so the previous selection stays.
     */
    private void selectIndex(int index) {
        if (index >= totalCells - keyCount) {
            adapter.setSelectedIndex(index);
            selectedIndex = index;
        }
    }

    /**
     * selectedIndex is 0 until a cell is selected.
     */
    public String getSelectedText() {
        return popupKeys[selectedIndex].toString();
    }

    public void selectAt(int x, int y) {
        selectIndex(computeIndex(x, y));
    }

    public GridView getGridView() {
        return this.gridView;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    public int getHorizontalPadding() {
        return this.gridView.getPaddingLeft() + this.gridView.getPaddingRight();
    }

    public int getPaddingLeft() {
        return this.gridView.getPaddingLeft();
    }

    public int getPaddingTop() {
        return this.gridView.getPaddingTop();
    }

    public int getVerticalPadding() {
        return this.gridView.getPaddingTop() + this.gridView.getPaddingBottom();
    }
}

/*
 * A state list of plain color layers, drawn clipped to a rounded rectangle over its bounds. The
 * corner radius defaults to 1 and is read on each draw.
 */
package com.prilanor.privirel.art;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class RoundedStateDrawable extends StateListDrawable {

    private int cornerRadius = 1;

    public void addColorState(int[] stateSet, int color) {
        super.addState(stateSet, new ColorDrawable(color));
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    @Override
    public void draw(Canvas c) {
        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, Path.Direction.CCW);
        // Saving and restoring the canvas keeps the rounded clip from affecting later drawing on
        // the same canvas.
        c.save();
        c.clipPath(clipPath);
        super.draw(c);
        c.restore();
    }
}

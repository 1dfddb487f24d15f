/*
 * Draws a delete icon centered over the button's normal drawing, with the icon following the
 * button's pressed and enabled state. setDeleteIcon must be called before the first draw, because
 * onDraw uses the icon without a check; it also reads the icon size from resources.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Button;

import com.emoji.keyboard.privirel.blackcastle.R;

public class LongPressDeleteButton extends Button{

    private Drawable deleteIcon;
    private int iconSize;

    public LongPressDeleteButton(Context context) {
        super(context);
    }

    public LongPressDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressDeleteButton(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setDeleteIcon(Drawable drawable) {
        deleteIcon = drawable;
        iconSize = (int) this.getContext().getResources().getDimension(R.dimen.function_icon_size);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        deleteIcon.setState(getDrawableState());
        // Centering example: width 200 and icon size 60 gives a left edge of 70.
        int l = (this.getWidth() - iconSize) / 2;
        int t = (this.getHeight() - iconSize) / 2;
        deleteIcon.setBounds(l, t, l + iconSize, t + iconSize);
        deleteIcon.draw(canvas);
    }
}

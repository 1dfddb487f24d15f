/*
 * Moves a floating image button, shown in its own window, around the screen as the user drags it,
 * while short touches still act as normal clicks. ACTION_DOWN records where the finger is inside
 * the view and on the screen, and shows the pressed background. Each ACTION_MOVE beyond the system
 * touch slop writes a new position into the window layout params obtained from the application and
 * updates the window. An ACTION_UP after a drag returns before the superclass sees it, so no click
 * fires. Backgrounds come from the two setters and are applied on down and up.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilanor.privirel.FancyApplication;

/**
 * 可移动按钮
 * Support Drag
 */
public class DragFloatingButton extends ImageButton {

    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from the screen point so the
     * grabbed spot stays under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private int normalBackground;
    private int pressedBackground;
    private float rawX;
    private float rawY;
    // Screen position of ACTION_DOWN: the window moves under the finger, so drags are measured on
    // the screen, not in the view.
    private float downRawX;
    private float downRawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public DragFloatingButton(Context context) {
        this(context, null, 0);
    }

    public DragFloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.
                WINDOW_SERVICE);
        layoutParams = ((FancyApplication) context.getApplicationContext()).getWindowLayoutParams();
    }

    public void setNormalBackgroud(int drawable) {
        normalBackground = drawable;
    }

    public void setPressedDrawable(int drawable) {
        pressedBackground = drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                setBackgroundResource(pressedBackground);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(normalBackground);
                // Returning here skips super.onTouchEvent, so a release that ends a drag never
                // counts as a click.
                if (hasDragged(event)) {

                    touchOffsetX = 0;
                    touchOffsetY = 0;
                    return true;
                }
                touchOffsetX = 0;
                touchOffsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (hasDragged(event)) {
                    updatePosition();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void updatePosition() {

        // Example: finger at screen (500, 800), grabbed 30, 20 into the button, places the window
        // at (470, 780).
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Uses straight-line distance from the down point against the scaled slop. Example: slop 24
     * and a move of 15, 20 gives 25, which counts as a drag.
     */
    private boolean hasDragged(MotionEvent event) {
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float offsetX = Math.abs(downRawX - event.getRawX());
        float offsetY = Math.abs(downRawY - event.getRawY());
        double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        return distance > touchSlop;
    }
}

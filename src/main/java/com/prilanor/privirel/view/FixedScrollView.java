/*
 * Lets the scroll view take over a gesture from its children only when the gesture's first
 * movement is mostly vertical, leaving horizontal drags to the child views. The direction is
 * decided once per gesture and reset on down and up.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FixedScrollView extends ScrollView {

    public FixedScrollView(Context context) {
        super(context);
    }

    public FixedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * SCROLL_UNKNOWN means the direction is not decided yet for this gesture.
     */
    private static final int SCROLL_UNKNOWN = 3;
    private static final int SCROLL_VERTICAL = 1;
    private static final int SCROLL_HORIZONTAL = 2;

    private float downX;
    private float downY;
    private int scrollDirection = SCROLL_UNKNOWN;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                scrollDirection = SCROLL_UNKNOWN;
                break;
            case MotionEvent.ACTION_UP: {
                downX = 0;
                downY = 0;
                scrollDirection = SCROLL_UNKNOWN;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // A move with no vertical change stays undecided and still returns false. Example:
                // dx 10, dy 3 is horizontal, so the children keep the whole gesture; equal
                // distances also count as horizontal.
                if (scrollDirection == SCROLL_UNKNOWN && (Math.abs(ev.getY() - downY) > 0f)) {
                    scrollDirection = (Math.abs(ev.getX() - downX) < Math.abs(ev.getY() - downY))
                            ? SCROLL_VERTICAL : SCROLL_HORIZONTAL;
                }
                return scrollDirection == SCROLL_VERTICAL;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Stacks the keyboard view, an optional translucent libGDX surface that draws swipe effects, and a
 * transparent mask on top of them, then routes every touch from the mask to the two views below by
 * hand. The GL view is set up with 8-bit RGBA, 16-bit depth and no stencil. If native loading or
 * setup fails, swipe is turned off in preferences and the GL layer is left out. The mask's
 * listener uses the keyboard view's in-swipe flag to decide, for each action, which views get the
 * event. The context must be MainActivity, since the keyboard view comes from its keyboard
 * controller.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.effect.gl.GlEffectApplication;
import com.prilanor.privirel.effect.SwipeEffectRenderer;

public class MultiView extends FrameLayout {

    private Context context;
    View glView;
    View keyboardView;
    SwipeEffectRenderer swipeCallback;

    public MultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGlView(context);
        attachViews(context);
    }

    public MultiView(Context context) {
        super(context);
        initGlView(context);
        attachViews(context);
    }

    private void initGlView(Context context) {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        cfg.depth = 16;
        cfg.stencil = 0;
        try {
            GlEffectApplication glApplication = new GlEffectApplication(context);
            swipeCallback = new SwipeEffectRenderer(getContext());
            glView = glApplication.initializeForView(swipeCallback, cfg);
            // A translucent format placed above the window lets the swipe trail draw over the
            // keyboard while the keyboard still shows through.
            if(glView instanceof SurfaceView) {
                SurfaceView glSurfaceView = (SurfaceView) glView;
                glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                glSurfaceView.setZOrderOnTop(true);
            }

        } catch (UnsatisfiedLinkError | RuntimeException e) {
            // A missing native library or setup error leaves glView null; every later use checks
            // for that.
            SharedPreferenceManager.INSTANCE.setSwipeEnable(false);
        }
    }

    private void attachViews(Context context) {
        this.context = context;
        keyboardView = ((MainActivity) context).getKeyboardController().getKeyboardView();
        // A view that already has a parent cannot be added again, so old parents are emptied
        // first; this also removes their other children.
        if(glView != null && glView.getParent() != null && glView.getParent() instanceof MultiView) {
            // when this is added to previous parent and can't be added to another parent
            ((MultiView) glView.getParent()).removeAllViews();
        }
        if(keyboardView.getParent() != null && keyboardView.getParent() instanceof MultiView) {
            // when this is added to previous parent and can't be added to another parent
            ((MultiView)keyboardView.getParent()).removeAllViews();
        }
        if(keyboardView.getParent() != null) {
            // when this is added to previous parent and can't be added to another parent
            ((ViewGroup)keyboardView.getParent()).removeAllViews();
        }

        // All layers share one size: screen width by keyboard height.
        LayoutParams params = new LayoutParams(getResources().getDisplayMetrics().widthPixels,
                (int) Constant.keyboardHeight);
        addView(keyboardView, params);
        if(glView != null) {
            addView(glView, params);
        }
        // Added last, so the mask is on top and receives every touch before the views below it.
        final View maskView = new View(context);
        maskView.setBackgroundResource(R.color.transparent);
        addView(maskView, params);
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action separates secondary-pointer down and up from the first
                // pointer's events.
                int action = event.getActionMasked();
                switch (action) {
                    // Down goes to both views, GL first.
                    case MotionEvent.ACTION_DOWN:
                        FkLog.debug("(GL)  (down) " + event.getX() + "," + event.getY());
                        if(glView != null) {
                            glView.dispatchTouchEvent(event);
                        }
                        FkLog.debug("(KEYBOARD)  (down) " + event.getX() + "," + event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        break;
                    // Both branches pass the release to both views; only the non-swipe branch also
                    // resets the swipe renderer's input.
                    case MotionEvent.ACTION_UP:
                        if (((LRKeyboardView) keyboardView).isInSwipe()) {
                            FkLog.debug("(GL)  (up) " + event.getX() + "," + event.getY());
                            if(glView != null) {
                                glView.dispatchTouchEvent(event);
                            }
                            keyboardView.dispatchTouchEvent(event);
                        } else {
                            FkLog.debug("(GL)  (up) " + event.getX() + "," + event.getY());
                            if(glView != null) {
                                glView.dispatchTouchEvent(event);
                            }
                            FkLog.debug("(KEYBOARD)  (up) " + event.getX() + "," + event.getY());
                            keyboardView.dispatchTouchEvent(event);
                            if(swipeCallback != null) swipeCallback.resetInput();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FkLog.debug("(KEYBOARD)  (move) " + event.getX() + "," + event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        // The flag is read after the keyboard has handled the move; GL gets moves
                        // only while a swipe is in progress.
                        if (((LRKeyboardView) keyboardView).isInSwipe()) {
                            if(glView != null) {
                                glView.dispatchTouchEvent(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        FkLog.debug("(KEYBOARD)  (point cancel) " + event.getX() + "," + event.getY());
                        // Cancel reaches both views and clears the in-swipe flag.
                        keyboardView.dispatchTouchEvent(event);
                        if(glView != null) {
                            glView.dispatchTouchEvent(event);
                        }
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        FkLog.debug("(KEYBOARD)  (point down) " + event.getX() + "," + event.getY());
                        // A second finger goes only to the keyboard and clears the in-swipe flag,
                        // so GL stops getting moves.
                        keyboardView.dispatchTouchEvent(event);
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        FkLog.debug("(KEYBOARD)  (point up) " + event.getX() + "," + event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;
                }
                // Consuming every event means the views below receive touches only through the
                // calls above.
                return true;
            }
        });
    }
}

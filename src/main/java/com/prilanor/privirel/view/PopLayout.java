/*
 * Draws enlarged previews of highlighted keys straight onto this transparent layout. setKeyboard
 * must supply a layout and a callbacks object first; until then selectKey, deselectKey and onDraw
 * do nothing. selectKey and deselectKey flip a key's highlighted flag and repaint. onDraw then
 * paints a nine-patch bubble with the key's label above each highlighted key, using the HintPopup
 * only for its padding.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.keylayout.HintPopup;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.utils.DensityUtils;

public class PopLayout extends RelativeLayout {

    private Paint paint; // Paint object used to draw on view

    private KeyboardViewCallbacks controller; // Interface with controller

    private KeyboardKey[] keys; // Array of all the keys

    private HintPopup previewPopup;
    private Drawable hintBackground;

    public PopLayout(Context context) {
        super(context);
        init(context);
    }

    public PopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        previewPopup = new HintPopup(context);
        this.setBackgroundColor(Color.TRANSPARENT);
        // Layouts skip onDraw by default; this turns it back on so the previews get painted.
        setWillNotDraw(false);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Labels are 24 dp for a split layout and 40 dp otherwise. The text colour and hint background
     * are read from ThemeManager and DrawableManager again on each call.
     */
    public synchronized void setKeyboard(KeyboardLayout keyboard, KeyboardViewCallbacks keyboardControllerInterface) {

        if (keyboard == null || keyboardControllerInterface == null) {
            throw new IllegalArgumentException("keyboard and keyboardControllerInterface can not be null");
        }
        if (keyboard.isSplit()) {
            paint.setTextSize(DensityUtils.dpToPx(24.0F));
        } else {
            paint.setTextSize(DensityUtils.dpToPx(40.0F));
        }
        this.controller = keyboardControllerInterface;

        this.keys = keyboard.getKeyArray();
        paint.setColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        hintBackground = DrawableManager.INSTANCE.createUniqNinePatch("kb_hint");
    }

    /**
     * Swaps the popup whose padding sizes the bubbles, and reloads the theme colour and
     * background.
     */
    public void setKeyPreview(HintPopup hintPopup) {
        previewPopup = hintPopup;
        paint.setColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        hintBackground = DrawableManager.INSTANCE.createUniqNinePatch("kb_hint");
    }

    public synchronized void selectKey(int index) {
        if (isValidIndex(index)) {
            this.keys[index].setHighlighted(true);
            invalidate();
        }
    }

    public synchronized void deselectKey(int index) {
        if (isValidIndex(index)) {
            this.keys[index].setHighlighted(false);
            invalidate();
        }
    }

    /**
     * Also drops the background; drawPopupKey recreates it for the next highlighted key.
     */
    public synchronized void clearSelection() {
        if (keys != null) {
            for (KeyboardKey key : keys) {
                key.setHighlighted(false);
            }
            hintBackground = null;
            invalidate();
        }
    }

    private boolean isValidIndex(int index) {
        return keys != null && controller != null && index >= 0 && index < keys.length;
    }

    /**
     * Each highlighted key gets a bubble the size of the key plus the popup padding. It is placed
     * above the key in screen coordinates and shifted down by keyboardTopPosition, the screen
     * height minus the keyboard height; in landscape the portrait width serves as that height. The
     * bubble is kept inside the layout horizontally: a left edge below 0 moves to 0, and one
     * ending past getRight() moves back. For example, x=700 with width 120 and right 780 becomes
     * 660.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keys == null || controller == null)
            return;

        final KeyboardKey[] keys = this.keys;

        int keyboardHeight = (int) this.getContext().getResources().getDimension(R.dimen.keyboard_portrait_height);
        int keyboardTopPosition;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardTopPosition = (int) (Constant.portraitScreenHeight - keyboardHeight);
        } else {
            keyboardTopPosition = (int) (Constant.portraitScreenWidth - keyboardHeight);
        }

        for (KeyboardKey key : keys) {
            if (!key.isHighlighted())
                continue;
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            final int popupWidth = (int) (key.width + previewPopup.getPaddingLeft() + previewPopup.getPaddingRight());
            final int popupHeight = (int) (key.height + previewPopup.getPaddingTop() + previewPopup.getPaddingBottom());
            int popupX = (int) (key.xPosition - previewPopup.getPaddingLeft());
            int popupY = (int) key.yPosition - popupHeight;

            popupX += location[0];
            popupY += location[1];

            int drawX = popupX;
            int drawY = popupY + keyboardTopPosition;

            if (drawX < 0) {
                drawX = 0;
            }

            if (drawX + popupWidth > this.getRight()) {
                drawX -= (drawX + popupWidth - this.getRight());
            }
            drawPopupKey(canvas, key, paint, popupWidth, popupHeight, drawX, drawY);
        }
    }

    /**
     * Upper-cases a label of one or two characters that starts in lower case while shift is on;
     * for example, "a" becomes "A" but "abc" stays as it is.
     */
    private CharSequence toDisplayLabel(CharSequence displayLabel) {
        return controller.isShiftOn()
                && !TextUtils.isEmpty(displayLabel)
                && displayLabel.length() < 3 && Character.isLowerCase(displayLabel.charAt(0)) ? displayLabel.toString().toUpperCase() : displayLabel;
    }

    /**
     * Paints the bubble at (keyX, keyY) and centres the label in it. The baseline is the bubble's
     * vertical centre minus half the font height minus the font's top. Example: centre 100, top
     * -38 and bottom 10 give 100 - 24 + 38 = 114. An empty label or a missing background draws
     * nothing.
     */
    private void drawPopupKey(Canvas canvas, KeyboardKey key, Paint paint, int popupWidth, int popupHeight, int keyX, int keyY) {
        if (!key.isHighlighted())
            return;
        String label = key.displayLabel == null ? null : toDisplayLabel(key.displayLabel).toString();

        if (TextUtils.isEmpty(label))
            return;

        if (hintBackground == null){
            FkLog.debug("popLayout create Cache.");
            hintBackground = DrawableManager.INSTANCE.createUniqNinePatch("kb_hint");
        }

        if (hintBackground == null)
            return;

        canvas.translate(keyX, keyY);
        hintBackground.setBounds(0, 0, popupWidth, popupHeight);
        hintBackground.draw(canvas);
        canvas.translate(-keyX, -keyY);
        Rect bounds = new Rect();
        bounds.left = keyX;
        bounds.right = bounds.left + popupWidth;
        bounds.top = keyY;
        bounds.bottom = bounds.top + popupHeight;

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baselineY = bounds.centerY() - (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.top;
        canvas.drawText(label, bounds.centerX(), baselineY, paint);
    }
}

/*
 * Draws a keyboard layout's keys into an offscreen bitmap and turns touches into key input,
 * long-press popups and swipe paths. onTouchEvent passes each pointer to onPointerDown,
 * onPointerMove or onPointerUp, which keep per-pointer TouchInfo in touchStates indexed by key
 * position in the keys array. A press checks a key and calls invalidateKey, so the next onDraw
 * repaints only that key's rectangle into the buffer before the gesture trails are drawn on top.
 * Delayed handler messages 4 (long press, per pointer) and 5 (delete) are posted when a touch
 * begins and removed on release, moving off the key, a keyboard change or cancel. Installing a
 * keyboard with installKeyboard or updateKeyboard sets keys and keyboard, which measuring, drawing
 * and touch handling all read.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.EffectsManager;
import com.prilanor.privirel.controller.SwipeManager;
import com.prilanor.privirel.input.InputEngine;
import com.prilanor.privirel.keylayout.HintPopup;
import com.prilanor.privirel.keylayout.KeyListener;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.keylayout.PopupKeyGrid;
import com.prilanor.privirel.keylayout.PreviewStyle;
import com.prilanor.privirel.keylayout.TouchInfo;
import com.prilanor.privirel.model.Key;
import com.prilanor.privirel.model.KeyboardTouchState;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.BitmapUtils;
import com.prilanor.privirel.utils.ColorUtils;
import com.prilanor.privirel.utils.DensityUtils;
import com.prilanor.privirel.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import org.cysarix.gesturetrails.trail.TrailListener;
import org.cysarix.gesturetrails.trail.TrailManager;

/**
 * Implements TrailListener so that each gesture-trail frame triggers a redraw of this view.
 */
public class LRKeyboardView extends View implements TrailListener {
    /**
     * Taken from SwipeManager's current trails; it sees every touch event before this view handles
     * it, and onDraw paints it over the key buffer.
     */
    private TrailManager trails;
    private View anchorView;
    private Drawable keyBackground;

    /**
     * Set on keyboards with labels when a key without secondaryLabel is typed; drawKeyLabel
     * prefixes every key's secondaryLabel with it, and showLongPressPopup prefixes matching popup
     * entries. A key with a secondaryLabel clears it.
     */
    private CharSequence prefixText;
    private KeyboardLayout keyboard;
    private KeyListener keyboardActionListener;


    /**
     * Down position of the first pointer, read only at ACTION_UP to detect a short upward flick.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * True when the last ACTION_UP was a short upward flick; in that case a swipe path is not
     * submitted and the touch is released as a normal press.
     */
    private boolean noSwipeDetected = false;
    private boolean pendingLayout = false;
    /**
     * Recreated on each ACTION_DOWN, extended on every move while inSwipe, and handed to
     * onEngineInput when the swipe ends.
     */
    private List<Point> swipePoints;

    private Paint layerPaint;
    /**
     * Reused output buffer: showLongPressPopup fills it first with the window location and then
     * with the screen location, and onPointerMove later reads the screen x to map a finger into
     * the popup panel.
     */
    private final int[] windowLocation = new int[2];

    private PopupWindow longPressPopup;
    private int popupY;
    private int popupX;
    /**
     * When true at the release of a touch that began on space, onPointerUp skips normal dispatch
     * and sends a single space instead; every pointer down clears it.
     */
    private boolean spaceSwiped = false;

    private PopupKeyGrid longPressPanel;
    private Paint textPaint;
    private Typeface iconTypeface;
    /**
     * Reused Rect that receives the buffer canvas clip bounds in drawBuffer.
     */
    private Rect clipBounds = new Rect(0, 0, 0, 0);

    /**
     * Union of the key rectangles waiting to be repainted; drawBuffer clips the buffer canvas to
     * it and empties it afterwards.
     */
    private Rect dirtyRect = new Rect();
    private long lastShiftTime = 0;

    /**
     * Overlay added to the activity content view on attach; selectKey and deselectKey show and
     * hide the key highlight there.
     */
    private PopLayout popLayout;

    /**
     * Read from the LRTheme attribute; while true, presses and long-press picks produce no input
     * and keys are not selected in popLayout.
     */
    private boolean inCustomizePreview = false;

    /**
     * Index last passed to updateHighlight; -1 means none, so the next real index always counts as
     * a change.
     */
    private int lastHighlightedIndex = -1;

    private boolean highlightEnabled = true;

    private KeyboardViewCallbacks keyboardController;
    /**
     * Array copy of keyboard.getKeys(); every key index used by touchStates, invalidateKey and
     * popLayout refers to this array.
     */
    private KeyboardKey[] keys;
    /**
     * Last key passed to invalidateKey; drawBuffer uses it to limit repainting to that key, and
     * clears it after each buffer draw.
     */
    private KeyboardKey redrawKey;
    /**
     * Offscreen bitmap of all keys, sized to the keyboard's screen width by key height and
     * recreated whenever that size changes.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private boolean bufferDirty;

    /**
     * When false, onDraw skips blitting the buffer once and sets it back to true; drawBuffer sets
     * it false right after creating a new bitmap, so that frame draws only the trails.
     */
    private boolean skipNextDraw = true;
    /**
     * Per pointer id touch state, created on pointer down and removed in releasePointer.
     */
    private SparseArray<TouchInfo> touchStates = new SparseArray<>();
    private Context context;
    /**
     * Set when a pointer moves more than one key width or row height from where it went down;
     * reset by every down, pointer down, pointer up and cancel.
     */
    private boolean inSwipe = false;

    /**
     * Message 4 carries the pointer id and is posted 370ms after a touch begins on most keys;
     * message 5 is posted 370ms after touching delete. Both are removed on release, moving off a
     * key, a keyboard change or cancel.
     */
    KeyboardViewHandler handler = new KeyboardViewHandler(this);
    /**
     * Handed to popLayout in onSizeChanged and dismissed 80ms after the keyboard is replaced.
     */
    HintPopup previewController;

    @Override
    public void onTrailFrame() {
        // Redraws the whole view; the key buffer is rebuilt only if it is dirty, so this mostly
        // repaints the trails.
        this.invalidate();
    }

    public LRKeyboardView(Context context) {
        this(context, null);
    }

    public LRKeyboardView(Context context, AttributeSet attrs) {
        // Falls back to the keyboardViewStyle theme attribute as default style.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public LRKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LRKeyboardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Only attrs reach the superclass; defStyle and defStyleRes are used only by
        // readStyleAttributes.
        super(context, attrs);
        this.context = context;
        // Icon font used by drawKeyHint for the glyph hints on the "oneTwoThree" and "," keys.
        this.iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "iconfots.ttf");

        // Renders the whole view in a software layer, where onDraw draws the buffer and then saves
        // a layer for the trails.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Binds trails before anything else, so onDraw and onTouchEvent can use them as soon as a
        // keyboard is set.
        ensureTrailsInitialized();

        this.layerPaint = new Paint();

        readStyleAttributes(attrs, defStyle, defStyleRes);
        loadKeyboardBackground();
        initPopups();
        initPaint();
    }

    /**
     * Builds the "kb_bg" drawable and stores into the global Constant.keyboardBackground a colour
     * extracted from its bitmap over the screen width by keyboard height.
     */
    private void loadKeyboardBackground() {
        this.keyBackground = DrawableManager.INSTANCE.create("kb_bg");

        Bitmap miniBmp = BitmapUtils.drawableToBitmap(keyBackground);
        Constant.keyboardBackground = ColorUtils.extract(miniBmp, 0, 0, (int) Constant.screenWidth, (int) Constant.keyboardHeight);
    }

    /**
     * Reads only the attributes actually set; inCustomizePreview is the only one handled, and the
     * TypedArray is recycled afterwards.
     */
    private void readStyleAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, com.privirel.theme.minecube.R.styleable.LRTheme, defStyle, defStyleRes);
        if (attributesArray != null) {
            int len = attributesArray.getIndexCount();
            for (int i = 0; i < len; i++) {
                int attr = attributesArray.getIndex(i);
                switch (attr) {
                    case R.styleable.LRTheme_inCustomizePreview:
                        this.inCustomizePreview = attributesArray.getBoolean(attr, false);
                        break;
                }
            }
            attributesArray.recycle();
        }
    }

    /**
     * The long-press popup is not touchable, so the finger keeps sending events to this view;
     * onPointerMove forwards its position to longPressPanel.selectAt to choose an entry.
     */
    private void initPopups() {
        this.anchorView = this;

        this.longPressPanel = new PopupKeyGrid(context, DrawableManager.INSTANCE.createUniqNinePatch("kb_hint"));
        this.longPressPopup = new PopupWindow(context);
        this.longPressPopup.setContentView(longPressPanel.getGridView());
        this.longPressPopup.setBackgroundDrawable(null);
        this.longPressPopup.setTouchable(false);

        this.previewController = new HintPopup(context);
        this.popLayout = new PopLayout(context);
    }

    /**
     * Centre alignment makes the x passed to drawText the horizontal centre of the label.
     */
    private void initPaint() {
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAlpha(255);
    }

    public void onControllerAttached() {
    }

    /**
     * Marks the full keyboard rectangle dirty; the buffer is repainted on the next onDraw.
     */
    public void invalidateAllKeys() {
        if (keyboard != null) {
            dirtyRect.union(0, 0, (int) keyboard.getScreenWidth(), (int) keyboard.getKeyHeight());
        }
        this.bufferDirty = true;
        this.invalidate();
    }

    /**
     * Out-of-range indices are ignored. Two keys invalidated before one draw leave redrawKey as
     * the second while dirtyRect covers both, so drawBuffer repaints every key inside the clip.
     */
    public void invalidateKey(int keyIndex) {
        if (keys != null && keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];
            redrawKey = key;

            dirtyRect.union((int) key.xPosition, (int) key.yPosition, (int) key.xPosition + (int) key.width, (int) key.yPosition + (int) key.height);
            this.bufferDirty = true;
            invalidate((int) key.xPosition, (int) key.yPosition, (int) key.xPosition + (int) key.width, (int) key.yPosition + (int) key.height);
        }

    }

    /**
     * when this view will be destroyed
     */
    public void releaseResources() {
        try {
            if (popLayout != null) popLayout.clearSelection();
            if (longPressPopup.isShowing()) longPressPopup.dismiss();
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        if (keys != null) {
            KeyboardKey[] mKeysTemp = keys;
            int length = mKeysTemp.length;
            for (int i = 0; i < length; i++) {
                KeyboardKey key = mKeysTemp[i];
                key.checked = false;
            }
        }
        cancelScheduledMessages();

        bufferBitmap = null;
        bufferCanvas = null;
    }

    /**
     * release key according to all pointers
     */
    public void cancelPressedKeys() {
        try {
            // delete all keys selected
            if (popLayout != null) popLayout.clearSelection();
            if (longPressPopup.isShowing()) longPressPopup.dismiss();

        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }

        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].isChecked()) {
                    keys[i].uncheck();
                    invalidateKey(i);
                }
            }
        }
        // On keyboards without labels, a cancel also clears prefixText.
        if (keyboard != null && !keyboard.hasLabels())
            prefixText = "";
        handler.removeMessages(5);
    }

    /**
     * onDraw draws nothing while no controller is set; applyKeyboard hands the current controller
     * to popLayout, so a controller set later reaches popLayout only through onSizeChanged.
     */
    public void setKeyboardControllerInterface(KeyboardViewCallbacks controller) {
        this.keyboardController = controller;
        onControllerAttached();
    }

    public void setOnKeyboardActionListener(KeyListener listener) {
        this.keyboardActionListener = listener;
    }

    /**
     * Swaps the layout, requests a new measure (the size comes from the keyboard), and marks every
     * key dirty.
     */
    public void installKeyboard(KeyboardLayout keyboard) {
        applyKeyboard(keyboard);
        requestLayout();
        FkLog.debug("Keyboard View: invalidateAllKeys - installKeyboardChangeLayout");
        invalidateAllKeys();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (popLayout != null && popLayout.getParent() == null) {
            View rootView = getRootView();
            if (rootView == null) {
                FkLog.warn("Cannot find root view");
            } else {
                ViewGroup parent = (ViewGroup) rootView.findViewById(android.R.id.content);
                if (parent == null) {
                    FkLog.warn("Cannot find android.R.id.content view to add DrawingPreviewPlacerView");
                } else {
                    // 没有找到时添加
                    PopLayout thePopLayout = findPopLayout(parent);
                    if (thePopLayout == null) {
                        parent.addView(popLayout);
                    } else {
                        popLayout = thePopLayout;
                    }
                }
            }
        }
    }

    /**
     * Checks only direct children of the content view and returns the first PopLayout, or null.
     */
    private PopLayout findPopLayout(ViewGroup parent) {
        PopLayout thePopLayout = null;
        for (int index = 0; index < parent.getChildCount(); index++) {
            View view = parent.getChildAt(index);
            if (view != null && view instanceof PopLayout) {
                thePopLayout = (PopLayout) view;
                break;
            }
        }
        return thePopLayout;
    }

    /**
     * Installing the same instance again does nothing. Replacing an earlier keyboard schedules the
     * preview dismissal and drops pending long-press and delete messages, whose key indices refer
     * to the old keys array.
     */
    private void applyKeyboard(KeyboardLayout keyboard) {
        if (this.keyboard != keyboard) {
            if (this.keyboard != null)
                scheduleClearHighlight();

            cancelScheduledMessages();
            this.keyboard = keyboard;
            List<KeyboardKey> keysList = this.keyboard.getKeys();
            this.keys = keysList.toArray(new KeyboardKey[keysList.size()]);
            popLayout.setKeyboard(keyboard, keyboardController);
        }
    }

    /**
     * Same as installKeyboard followed by the onKeyboardChanged hook.
     */
    public void updateKeyboard(KeyboardLayout keyboard) {
        installKeyboard(keyboard);
        onKeyboardChanged();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public boolean isInCustomizePreview() {
        return inCustomizePreview;
    }

    public void setInCustomizePreview(boolean inCustomizePreview) {
        this.inCustomizePreview = inCustomizePreview;
    }

    public PopupWindow getLongPressPopup() {
        return longPressPopup;
    }

    public SparseArray<TouchInfo> getTouchStates() {
        return touchStates;
    }

    public KeyboardKey[] getKeys() {
        return keys;
    }

    /**
     * With shift on, "a" becomes "A"; "abc" stays as is because of the length limit, and "Ab"
     * stays because its first character is not lowercase.
     */
    private CharSequence applyShiftCase(CharSequence text) {
        if (keyboardController.isShiftOn() && !TextUtils.isEmpty(text) && text.length() < 3 && Character.isLowerCase(text.charAt(0)))
            return text.toString().toUpperCase();
        else
            return text;
    }

    /**
     * Does nothing in customize preview or when highlight is off; -1 only resets the stored index,
     * and a real index is sent to popLayout only when it differs from the last one.
     */
    private void updateHighlight(int newIndex) {
        if (!inCustomizePreview && highlightEnabled) {
            int oldIndex = this.lastHighlightedIndex;
            this.lastHighlightedIndex = newIndex;
            if (oldIndex != lastHighlightedIndex && newIndex != -1 && popLayout != null) {
                popLayout.selectKey(newIndex);
            }
        }
    }

    final void onHighlightStart() {
    }

    final void onHighlightEnd() {
    }

    final void onHighlightUpdate() {
    }

    /**
     * Keys with an empty label or no popup labels show nothing. The panel is placed above the key,
     * shifted sideways so it stays inside the view width.
     */
    void showLongPressPopup(int keyIndex) {
        if (keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];
            if (key.label.length() == 0) return;

            CharSequence[] labels = getPopupLabels(key);
            if (labels == null || labels.length == 0) return;
            PopupWindow popup = longPressPopup;
            int keyWidth = (int) key.width;
            int keyHeight = (int) key.height;
            // prefixMatchingLabels changes the labels array in place.
            CharSequence[] displayLabels = keyboard.hasLabels() && !TextUtils.isEmpty(prefixText) ? prefixMatchingLabels(labels, prefixText, key) : labels;
            longPressPanel.setKeys(displayLabels, keyWidth, keyHeight);

            int columns = longPressPanel.getColumns();
            int rows = longPressPanel.getRows();
            int popupWidth = columns * keyWidth + longPressPanel.getHorizontalPadding();
            int popupHeight = rows * keyHeight + longPressPanel.getVerticalPadding();

            // Starts with the key under the middle column. Example: 5 columns, key width 100, key
            // at x 100: the offset drops from 2 to 1 because 100 < 200. The right check 100 + 4 ×
            // 100 = 500 fits in a 1000 px view, so popupX = 0 - paddingLeft.
            int mPanelOffsetLeft = columns / 2;
            while (key.xPosition < mPanelOffsetLeft * keyWidth && mPanelOffsetLeft > 0) {
                mPanelOffsetLeft--;
            }
            while (mPanelOffsetLeft < columns - 1 && key.xPosition + (columns - mPanelOffsetLeft) * keyWidth > getWidth()) {
                mPanelOffsetLeft++;
            }
            popupX = (int) key.xPosition - mPanelOffsetLeft * keyWidth - longPressPanel.getPaddingLeft();
            popupY = (int) key.yPosition - popupHeight;

            // Turns view coordinates into window coordinates, which showAtLocation and update
            // expect.
            getLocationInWindow(windowLocation);
            popupX += windowLocation[0];
            popupY += windowLocation[1];

            // Reuses windowLocation for the screen position, which the top-edge check,
            // updatePosition and later onPointerMove read.
            getLocationOnScreen(windowLocation);
            // popup would leave the screen at the top: move it beside the key instead
            if (popupY + windowLocation[1] < 0) {
                float keyRightX = key.xPosition + key.width;
                if (keyRightX <= getWidth() / 2) {
                    popupX += (int) (key.width * 2.5);
                } else popupX -= (int) (key.width * 2.5);
                // Moving down by popupHeight puts the panel level with the key, and the sideways
                // shift of 2.5 key widths toward the middle of the view keeps it off the key.
                popupY += popupHeight;
            }

            longPressPanel.updatePosition(this.popupX, this.popupY, windowLocation[0] + (int) key.xPosition, (int) key.yPosition);
            if (popup.isShowing()) {
                try {
                    popup.update(popupX, popupY, popupWidth, popupHeight);
                } catch (Exception e) {
                    FkLog.debug(e.getLocalizedMessage());
                }
            } else {
                popup.setWidth(popupWidth);
                popup.setHeight(popupHeight);

                if (anchorView != null) {
                    try {
                        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY);
                    } catch (Exception e) {
                        FkLog.error("e: " + e.getLocalizedMessage());
                    }
                }
            }

            try {
                // Removes the key's highlight in popLayout once the popup is up.
                popLayout.deselectKey(keyIndex);
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Binds only once; bindTrails can be called directly to rebind to SwipeManager's current
     * trails.
     */
    private void ensureTrailsInitialized() {
        if (trails == null)
            bindTrails();
    }

    public void bindTrails() {
        trails = SwipeManager.INSTANCE.getCurrentTrails();
        // Passes this view as the listener, so trail frames arrive through onTrailFrame.
        trails.start(this);
    }

    /**
     * Posts only if the pointer's key index is valid; the pointer id is the message object, so
     * cancelLongPressFor removes only this pointer's long press.
     */
    private void scheduleLongPress(int pointerId) {
        int keyIndex = touchStates.get(pointerId).getKeyIndex();
        if (keyIndex >= 0 && keyIndex < keys.length) {
            Message msg = handler.obtainMessage(4, pointerId);
            handler.sendMessageDelayed(msg, 370);
        }
    }

    private void cancelScheduledMessages() {
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    /**
     * With shift on, the popup entries come from hintLabel, otherwise from bottomLabel; returns
     * null when the chosen one is empty or the key is null.
     */
    private CharSequence[] getPopupLabels(KeyboardKey key) {
        CharSequence[] arrChars = null;
        if (key != null) {
            if (keyboardController.isShiftOn()) {
                if (key.hintLabel != null && key.hintLabel.length() > 0) {
                    String strKeys = key.hintLabel.toString();
                    arrChars = splitLabels(strKeys);
                }
            } else {
                if (key.bottomLabel != null && key.bottomLabel.length() > 0) {
                    String strKeys = key.bottomLabel.toString();
                    arrChars = splitLabels(strKeys);
                }
            }
        }
        return arrChars;
    }

    /**
     * Commas separate entries, otherwise each character is one entry. "a,b,,c" gives [a, b, c] and
     * "abc" gives [a, b, c]. A lone "," is split into characters and gives [","].
     */
    private String[] splitLabels(String str) {
        String[] strArray = null;
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(",") && str.length() > 1) {
                strArray = str.split(",");
                strArray = removeEmptyStrings(strArray);
            } else {
                strArray = new String[str.length()];
                for (int i = 0; i < str.length(); i++) {
                    strArray[i] = String.valueOf(str.toCharArray()[i]);
                }
            }
        }
        return strArray;
    }

    /**
     * Keeps the non-empty entries in order. For example [a, "", b] becomes [a, b]; a null array
     * stays null.
     */
    private String[] removeEmptyStrings(String[] orig) {
        int count = 0;
        String[] ret = null;
        if (orig != null) {
            ret = new String[orig.length];
            for (String str : orig) {
                if (!TextUtils.isEmpty(str)) {
                    ret[count] = str;
                    count++;
                }
            }
        }
        if (ret != null) {
            String[] cpy = new String[count];
            System.arraycopy(ret, 0, cpy, 0, count);
            ret = cpy;
        }
        return ret;
    }

    /**
     * Prefixes in place only the entries equal to the key's secondaryLabel: prefix "k",
     * secondaryLabel "a", [a, b] becomes [ka, b].
     */
    private CharSequence[] prefixMatchingLabels(CharSequence[] charArray, CharSequence prefix, KeyboardKey mKey) {
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] != null && charArray[i].equals(mKey.secondaryLabel)) charArray[i] = prefix.toString() + charArray[i];
        }
        return charArray;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    /**
     * Ignores the parent's measure specs: the view is the keyboard's screen width by its key
     * height, or 0 × 0 without a keyboard.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) setMeasuredDimension(0, 0);
        else setMeasuredDimension((int) keyboard.getScreenWidth(), (int) keyboard.getKeyHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refreshes popLayout with the current keyboard, controller and preview whenever the size
        // changes.
        if (popLayout != null) {
            popLayout.setKeyboard(keyboard, keyboardController);
            popLayout.setKeyPreview(previewController);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        FkLog.debug("Keyboard View: onDraw");
        if (keyboardController != null) {
            // The buffer is rebuilt before it is blitted, then the trails go on top in their own
            // layer, so trail frames never touch the key bitmap.
            if (bufferDirty || bufferBitmap == null) {
                drawBuffer();
            }
            if (skipNextDraw) {
                FkLog.debug("Keyboard View: onDraw - drawBitmap");
                canvas.drawBitmap(bufferBitmap, 0, 0, null);
            } else skipNextDraw = true;

            canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG);
            trails.draw(canvas);
            canvas.restore();
        }
    }

    private void drawBuffer() {
        FkLog.debug("Keyboard View: onBufferDraw");
        // A size change or a missing bitmap forces a new bitmap, at least 1×1, and a full repaint
        // via invalidateAllKeys. If creation fails, the method returns with bufferDirty still set.
        if (bufferBitmap == null || bufferBitmap.getWidth() != (int) keyboard.getScreenWidth() || bufferBitmap.getHeight() != (int) keyboard.getKeyHeight()) {
            bufferBitmap = BitmapUtils.createBitmap(Math.max(1, (int) keyboard.getScreenWidth()), Math.max(1, (int) keyboard.getKeyHeight()), Bitmap.Config.ARGB_8888);
            if (bufferBitmap == null) return;
            bufferCanvas = new Canvas(bufferBitmap);
            skipNextDraw = false;
            FkLog.debug("Keyboard View: invalidateAllKeys - onBufferDraw");
            invalidateAllKeys();
        }
        Canvas bufferCanvas = this.bufferCanvas;
        // REPLACE makes dirtyRect the only drawable area, so the clear and the key draws below
        // touch nothing else.
        bufferCanvas.clipRect(this.dirtyRect, Region.Op.REPLACE);
        if (keyboard != null && keyBackground != null) {
            Rect clipRegion = this.clipBounds;
            KeyboardKey[] keys = this.keys;
            KeyboardKey invalidKey = this.redrawKey;
            boolean clipRequired = false;
            // Redraws only redrawKey when the clip lies within its rectangle plus 1 px. Example:
            // key at (100, 0) size 80×120 and dirtyRect (100, 0, 180, 120) draws just that key.
            if (invalidKey != null && bufferCanvas.getClipBounds(clipRegion)
                    && invalidKey.xPosition - 1.0f <= clipRegion.left
                    && invalidKey.yPosition - 1.0f <= clipRegion.top
                    && invalidKey.xPosition + invalidKey.width + 1.0f >= clipRegion.right
                    && invalidKey.yPosition + invalidKey.height + 1.0f >= clipRegion.bottom)
                clipRequired = true;

            // CLEAR mode makes the clipped area transparent whatever colour is given.
            bufferCanvas.drawColor(0x00FF0000, PorterDuff.Mode.CLEAR);
            PreviewStyle previewStyle = keyboardController.getKeyStyle();
            Paint paint = textPaint;
            paint.setTypeface(previewStyle.getTypeface());
            KeyboardKey[] touchedKeys = keys;
            int length = touchedKeys.length;
            int i = 0;
            while (i < length) {
                KeyboardKey key = touchedKeys[i];
                // Keys of type 4 are never drawn; each drawn key is painted at its own origin and
                // the translation is undone afterwards.
                if ((!clipRequired || invalidKey == key) && key.type != 4) {
                    bufferCanvas.translate(key.xPosition, key.yPosition);
                    drawKeyBackground(bufferCanvas, key);
                    drawKeyLabel(bufferCanvas, paint, key, previewStyle);
                    drawKeyHint(bufferCanvas, paint, key, previewStyle);
                    bufferCanvas.translate(-key.xPosition, -key.yPosition);
                }
                i++;
            }
            redrawKey = null;
            bufferDirty = false;
            dirtyRect.setEmpty();
        }
    }

    /**
     * The key's state set drives the background look, so checked keys draw pressed. The optional
     * second drawable is centred at function_icon_size.
     */
    private void drawKeyBackground(Canvas canvas, KeyboardKey mKey) {
        int[] stateSet = mKey.getStates();
        Drawable keyBackground = keyboardController.getKeyDrawable(mKey);
        keyBackground.setBounds(0, 0, (int) mKey.width, (int) mKey.height);
        keyBackground.setState(stateSet);
        keyBackground.draw(canvas);

        Drawable pressedDrawable = keyboardController.getKeyPressedDrawable(mKey);
        if (pressedDrawable != null) {
            pressedDrawable.setState(stateSet);
            int width = (int) mKey.width;
            int height = (int) mKey.height;
            int drawSize = (int) context.getResources().getDimension(R.dimen.function_icon_size);
            // Example: key 120×80 and icon 60 gives left 30 and top 10, so bounds (30, 10, 90,
            // 70). A 50-wide key gives left -5, clamped to 0, and the icon keeps width 50.
            int mLeft = (int) (mKey.width - drawSize) / 2;
            int mTop = (int) (mKey.height - drawSize) / 2;
            // centre the icon, or fill the key when it is smaller than the icon
            if (mLeft < 0) mLeft = 0;
            else width = drawSize;
            if (mTop < 0) mTop = 0;
            else height = drawSize;
            pressedDrawable.setBounds(mLeft, mTop, width + mLeft, height + mTop);
            pressedDrawable.draw(canvas);
        }
    }

    /**
     * The text colour is set even when there is no label. A non-empty prefixText replaces the
     * label with prefixText plus secondaryLabel.
     */
    private void drawKeyLabel(Canvas canvas, Paint textPaint, KeyboardKey mKey, PreviewStyle previewStyle) {
        String label = mKey.displayLabel == null ? null : applyShiftCase(mKey.displayLabel).toString();

        if (!TextUtils.isEmpty(mKey.secondaryLabel) && !TextUtils.isEmpty(prefixText)) label = prefixText.toString() + mKey.secondaryLabel;
        textPaint.setColor(mKey.isChecked() ? previewStyle.getPressedTextColor() : previewStyle.getTextColor());
        if (label != null) {
            // Single characters use the text size. Longer labels use the style's long-label
            // text size.
            if (label.length() == 1) textPaint.setTextSize(previewStyle.getTextSize());
            else textPaint.setTextSize(previewStyle.getLongLabelTextSize());

            // The baseline is the key centre plus half of (textSize - descent): height 100, size
            // 40 and descent 10 put it at 65, plus lineSpacing.
            canvas.drawText(label,
                    mKey.width / 2f + previewStyle.getLetterSpacing(),
                    mKey.height / 2f + (textPaint.getTextSize() - textPaint.descent()) / 2 + previewStyle.getLineSpacing(), textPaint);
            textPaint.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Draws topLabel in the upper right quarter of the key; without one, the "oneTwoThree" and ","
     * keys get a glyph from iconTypeface there instead.
     */
    private void drawKeyHint(Canvas canvas, Paint paint, KeyboardKey mKey, PreviewStyle previewStyle) {
        String hint = mKey.topLabel.toString();
        paint.setColor(mKey.isChecked() ? previewStyle.getPressedShadowColor() : previewStyle.getShadowColor());
        if (!TextUtils.isEmpty(hint)) {
            paint.setTextSize(previewStyle.getHintTextSize());
            canvas.drawText(hint,
                    mKey.width * 3f / 4 + previewStyle.getLetterSpacing() / 2,
                    mKey.height * 1f / 4 + (paint.getTextSize() - paint.descent() + previewStyle.getLineSpacing()) / 2f, paint);
            paint.setShadowLayer(0, 0, 0, 0);
        } else if (mKey.label.equals("oneTwoThree") || mKey.label.equals(",")) {
            final Typeface originTypeface = paint.getTypeface();
            paint.setTypeface(iconTypeface);
            paint.setTextSize(previewStyle.getHintTextSize());
            String hintIcon = mKey.label.equals(",") ? "\ue900" : "\ue901";
            canvas.drawText(hintIcon,
                    mKey.width * 3f / 4 + previewStyle.getLetterSpacing() / 2,
                    mKey.height * 1f / 4 + (paint.getTextSize() - paint.descent() + previewStyle.getLineSpacing()) / 2f, paint);
            paint.setShadowLayer(0, 0, 0, 0);
            // The paint is shared with the labels of later keys, so the label typeface must be put
            // back.
            paint.setTypeface(originTypeface);
        }
    }

    /**
     * Returns the first key in array order whose rectangle contains the point, or -1.
     */
    private int findKeyAt(float x, float y) {
        KeyboardKey[] keys = this.keys;
        for (int i = 0; i < keys.length; i++) {
            KeyboardKey key = keys[i];
            if (GeometryUtils.isPointInRect(x, y, key.xPosition, key.yPosition, key.width, key.height)) return i;
        }
        return -1;
    }

    private void dispatchKeyPressByIndex(int keyIndex, int x, int y) {
        if (keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];
            dispatchKeyPress(key, x, y);
        }
    }

    /**
     * Does nothing in customize preview or when highlight is off. Type 1 sends displayLabel and
     * type 3 sends label; other types send nothing.
     */
    void dispatchKeyPress(KeyboardKey mKey, int x, int y) {
        if (!inCustomizePreview && highlightEnabled && mKey != null) {
            if (mKey.type == 1) {
                String label = mKey.displayLabel.toString();
                if (keyboard.hasLabels()) {
                    if (mKey.secondaryLabel == null) {
                        // prefixText is updated and all keys are redrawn before the empty-label
                        // check, so even an empty label changes the prefix.
                        prefixText = mKey.displayLabel;
                    } else {
                        prefixText = "";
                    }
                    invalidateAllKeys();

                    if (TextUtils.isEmpty(label))
                        return;

                    // Each character goes out separately, and only the first carries the whole
                    // label: "abc" sends ("a", "abc"), ("b", null), ("c", null).
                    for (int i = 0; i < label.length(); i++) {
                        keyboardActionListener.onKeyInput(String.valueOf(label.charAt(i)), i == 0 ? label : null, new Point(x, y));
                    }

                } else if (getKeyboard().getKeyboardXmlId() == R.xml.keyboard_symbols_num || getKeyboard().getKeyboardXmlId() == R.xml.keyboard_symbols_others) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).insertText(label, true);
                    }
                } else {
                    keyboardActionListener.onKeyInput(label, label, new Point(x, y));
                    keyboardActionListener.onTextInput(label);
                }
            } else if (mKey.type == 3) {
                String label = mKey.label.toString();
                keyboardActionListener.onKeyInput(label, label, new Point(x, y));
                keyboardActionListener.onTextInput(label);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Trails see every event first, whatever the view then does with it.
        if (trails != null) {
            trails.onTouchEvent(event);
        }

        int touchMaskedAction = event.getActionMasked();
        switch (touchMaskedAction) {
            case MotionEvent.ACTION_DOWN:
                inSwipe = false;
                onPointerDown(event, 0);
                touchDownX = event.getX();
                touchDownY = event.getY();
                swipePoints = new ArrayList<>();
                swipePoints.add(new Point(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    onPointerMove(event, i);
                }
                if (inSwipe) {
                    this.cancelPressedKeys();
                    swipePoints.add(new Point(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Short upward flick: under 48dp sideways and between 20dp and 50dp up. Moving
                // 10dp right and 30dp up qualifies, so even a swipe is then released as a normal
                // key press.
                if (Math.abs(event.getX() - touchDownX) < DensityUtils.dpToPx(48.0F) && (event.getY() - touchDownY) < DensityUtils.dpToPx(-20.0F) && (event.getY() - touchDownY) > DensityUtils.dpToPx(-50.0F)) {
                    FkLog.verbose("no swipe");
                    noSwipeDetected = true;
                } else {
                    FkLog.verbose("no " + Math.abs(event.getX() - touchDownX) + ", " + (event.getY() - touchDownY));
                    noSwipeDetected = false;
                }

                // A finished swipe submits its path and skips onPointerUp, so pointer 0's
                // TouchInfo stays until the next down replaces it, and inSwipe stays true until
                // then.
                if (!noSwipeDetected && inSwipe) {
                    swipePoints.add(new Point(event.getX(), event.getY()));
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onEngineInput(swipePoints);
                    }
                    break;
                }

                // Only pointer index 0 is released on the final up.
                onPointerUp(event, 0);
                inSwipe = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                inSwipe = false;
                onPointerDown(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                inSwipe = false;
                onPointerUp(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases its keys and pending long presses without typing.
                inSwipe = false;
                cancelPressedKeys();
                cancelScheduledMessages();
                break;
        }
        // Consumes every event, so parent views never receive them.
        return true;
    }

    private void onPointerDown(MotionEvent event, int pointerIndex) {
        float touchX = event.getX(pointerIndex);
        float touchY = event.getY(pointerIndex);
        spaceSwiped = false;
        int pointerId = event.getPointerId(pointerIndex);
        // store touch state
        touchStates.put(pointerId, new TouchInfo());
        TouchInfo touchInfo = touchStates.get(pointerId);
        int keyIndex = findKeyAt(touchX, touchY);
        if (keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];

            // if key is separator, take the neighbouring key with the same label
            if (key.type == 4) {
                // Returns the separator's own index when neither neighbour matches, and then the
                // separator itself is checked.
                keyIndex = findAdjacentSameKey(key, keyIndex);
                key = keys[keyIndex];
            }
            key.check();
            invalidateKey(keyIndex);

            if (touchInfo != null) {
                touchInfo.setKeyIndex(keyIndex);
                touchInfo.setDownX(touchX);
                touchInfo.setDownY(touchY);
            }
            // Sets the touch state and schedules long press or delete before the click sound
            // plays.
            onKeyTouchBegin(pointerId, keyIndex);

            if (key.type == 1) {
                // An empty label uses '*' only so the key plays the character sound rather than
                // the number sound.
                char keyChar = ((key.label.length() == 0) ? '*' : key.label.charAt(0));

                if (keyChar >= '0' && keyChar <= '9')
                    EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_NUMBER_INDEX, this.inCustomizePreview);
                else
                    EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_CHAR_INDEX, this.inCustomizePreview);

            } else if (key.type == 3) {
                if (key.label.toString().equals(" "))
                    EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_SPACE_INDEX, this.inCustomizePreview);
                else
                    EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_FUNCTION_INDEX, this.inCustomizePreview);
            }
        }
    }

    public boolean isInSwipe() {
        return inSwipe;
    }

    public void setInSwipe(boolean inSwipe) {
        this.inSwipe = inSwipe;
    }

    /**
     * Outside long-press mode, a move further than one key width or one row height from the down
     * point starts a swipe: with key width 90, down at x 100 and a move to x 200, the 100 px gap
     * starts one.
     */
    private void onPointerMove(MotionEvent event, int pointerIndex) {
        float touchX = event.getX(pointerIndex);
        float touchY = event.getY(pointerIndex);
        int pointerId = event.getPointerId(pointerIndex);
        TouchInfo touchInfo = touchStates.get(pointerId);
        if (touchInfo == null) return;
        if (touchInfo.getState() != KeyboardTouchState.StateShowingLongPress) {
            if (inSwipe) return;
            if (Math.abs(touchX - touchInfo.getDownX()) > getKeyboard().getKeyWidth() || Math.abs(touchY - touchInfo.getDownY()) > getKeyboard().getRowHeight()) {
                FkLog.debug("(KEYBOARD)  (swipe) " + touchInfo.getDownX() + "->" + touchX + "," + touchInfo.getDownY() + "->" + touchY);

                this.popLayout.deselectKey(touchInfo.getKeyIndex());
                inSwipe = true;
                return;
            }
        }
        // In long-press mode the finger only moves the selection in the popup panel; otherwise a
        // move onto another key releases the old key, cancels its long press and begins touching
        // the new one.
        if (touchInfo.getKeyIndex() >= 0 && touchInfo.getKeyIndex() < keys.length) {
            KeyboardKey keyUp = keys[touchInfo.getKeyIndex()];
            if (touchInfo.getState() != KeyboardTouchState.StateShowingLongPress) {
                int keyIndex = findKeyAt(touchX, touchY);

                if (keyIndex != touchInfo.getKeyIndex()) {
                    keyUp.uncheck();
                    invalidateKey(touchInfo.getKeyIndex());
                    this.popLayout.deselectKey(touchInfo.getKeyIndex());

                    cancelLongPressFor(pointerId);
                    keyIndex = findKeyAt(touchX, touchY);

                    // When the finger is over no key, touchInfo keeps the old index, so a later
                    // release still refers to that key.
                    if (keyIndex >= 0 && keyIndex < keys.length) {
                        keyUp = keys[keyIndex];
                        if (keyUp.type == 4) {
                            keyIndex = findAdjacentSameKey(keyUp, keyIndex);
                            keyUp = keys[keyIndex];
                        }

                        touchInfo.setKeyIndex(keyIndex);
                        touchInfo.setPressed(true);
                        touchInfo.setRepeatCount(keyIndex);

                        // The state checked here is the one left by the old key, before
                        // onKeyTouchBegin sets the new key's state.
                        if (touchInfo.getState() == KeyboardTouchState.StateBeginOnDelete) {
                            cancelDeleteRepeat();
                        }

                        keyUp.check();
                        invalidateKey(keyIndex);

                        onKeyTouchBegin(pointerId, keyIndex);
                    }
                }
            } else {
                longPressPanel.selectAt(((int) touchX) + windowLocation[0], ((int) touchY));
            }
        }
    }

    /**
     * Prefers the left neighbour, then the right, when its label matches; a neighbour past either
     * end of the array is skipped. Otherwise the original index is returned.
     */
    private int findAdjacentSameKey(KeyboardKey mKey, int keyIndex) {
        // A null label throws inside the try; the error is logged and the index reached so far is
        // returned.
        try {
            if (keyIndex > 0 && keys[keyIndex - 1] != null && keys[keyIndex - 1].label.toString().equals(mKey.label.toString())) {
                keyIndex--;
            } else if (keyIndex + 1 < keys.length && keys[keyIndex + 1] != null && keys[keyIndex + 1].label.toString().equals(mKey.label.toString())) {
                keyIndex++;
            }
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }

        return keyIndex;
    }

    private void onPointerUp(MotionEvent event, int pointerIndex) {
        float touchX = event.getX(pointerIndex);
        float touchY = event.getY(pointerIndex);
        int pointerId = event.getPointerId(pointerIndex);
        TouchInfo touchInfo = touchStates.get(pointerId);
        if (touchInfo == null) return;
        // Touches that began outside every key are dropped without releasing their state.
        if (touchInfo.getKeyIndex() < 0 || touchInfo.getKeyIndex() >= keys.length) return;

        KeyboardKey keyUp = keys[touchInfo.getKeyIndex()];
        keyUp.uncheck();
        invalidateKey(touchInfo.getKeyIndex());

        if (touchInfo.getState() != KeyboardTouchState.StateShowingLongPress) {
            // Normal release types the key unless this was a space touch flagged by spaceSwiped.
            if (!spaceSwiped || touchInfo.getState() != KeyboardTouchState.StateBeginOnSpace) {
                dispatchKeyPressByIndex(touchInfo.getKeyIndex(), (int) touchX, (int) touchY);
                // reset status
                spaceSwiped = false;

            }

            if (spaceSwiped)
                keyboardActionListener.onTextInput(" ");

            // The shift key also toggles shift here and returns before releasePointer, so its
            // TouchInfo and any pending long press for that pointer remain.
            if (keyUp.label.toString().equals("leftShift")) {
                handleShiftTap(System.currentTimeMillis());
                return;
            }

        } else {
            try {
                // The chosen entry is inserted into the activity and also sent to onTextInput
                // before the popup closes.
                if (!inCustomizePreview && highlightEnabled && longPressPopup.isShowing()) {
                    String candidate = longPressPanel.getSelectedText();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).insertText(candidate, true);
                    }
                    keyboardActionListener.onTextInput(candidate);
                    longPressPopup.dismiss();
                }
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            }
        }

        releasePointer(pointerId, touchInfo.getKeyIndex());
    }

    /**
     * Callers must have checked that touchStates holds this pointer. Only this pointer's long
     * press is removed, so other fingers keep theirs.
     */
    private void releasePointer(int pointerId, int keyIndex) {
        TouchInfo pointerState = touchStates.get(pointerId);
        if (pointerState.getState() == KeyboardTouchState.StateBeginOnDelete) {
            cancelDeleteRepeat();
        }

        cancelLongPressFor(pointerId);

        if (popLayout != null)
            popLayout.deselectKey(keyIndex);
        touchStates.remove(pointerId);
    }

    /**
     * Branch order matters: "delete" and " " match by label first, then any key whose displayLabel
     * has one character, so a "return" key with a one-character displayLabel takes the third
     * branch. Keys that match no branch get no state and no long press.
     */
    private void onKeyTouchBegin(int pointerId, int keyIndex) {
        TouchInfo touchInfo = touchStates.get(pointerId);
        if (keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];
            if (key.label.toString().equals("delete")) {
                touchInfo.setState(KeyboardTouchState.StateBeginOnDelete);
                invalidateKey(keyIndex);
                scheduleDeleteRepeat();
            } else if (key.label.toString().equals(" ")) {
                touchInfo.setState(KeyboardTouchState.StateBeginOnSpace);
                invalidateKey(keyIndex);
                scheduleLongPress(pointerId);
            } else if (key.displayLabel.toString().length() == 1) {
                if (!inCustomizePreview)
                    popLayout.selectKey(keyIndex);
                touchInfo.setState(KeyboardTouchState.StateBeginOnNormal);
                scheduleLongPress(pointerId);
            } else if (key.label.toString().equals("oneTwoThree")) {
                touchInfo.setState(KeyboardTouchState.StateBeginOnOneTwoThree);
                invalidateKey(keyIndex);
                scheduleLongPress(pointerId);
            } else if (key.label.toString().equals("return")) {
                if (!inCustomizePreview)
                    popLayout.selectKey(keyIndex);
                touchInfo.setState(KeyboardTouchState.StateBeginOnNormal);
                scheduleLongPress(pointerId);
            } else if ((keyboard.hasLabels() || keyboard.hasCustomLayout()) && key.displayLabel.toString().length() > 1) {
                if (!inCustomizePreview)
                    popLayout.selectKey(keyIndex);
                touchInfo.setState(KeyboardTouchState.StateBeginOnNormal);
                scheduleLongPress(pointerId);
            }
        }
    }

    /**
     * Two shift taps less than 300ms apart call lockCaps, otherwise switchShift. The time is
     * updated on every tap, so taps spaced 200ms apart each count as quick after the first.
     */
    private void handleShiftTap(long currentTime) {
        if (keyboardController != null) {
            // The first tap after creation sees lastShiftTime 0, so the gap is large and
            // switchShift runs.
            long timeDiff = currentTime - lastShiftTime;
            if (timeDiff < 300L) {
                keyboardController.lockCaps();
            } else if (timeDiff >= 300L) {
                keyboardController.switchShift();
            }
            lastShiftTime = currentTime;
        }
    }

    private void scheduleDeleteRepeat() {
        // Posts a single delayed message 5; any repetition after that is left to the handler.
        handler.sendEmptyMessageDelayed(5, 370);
    }

    private void cancelDeleteRepeat() {
        handler.removeMessages(5);
    }

    /**
     * Resets the highlight index at once, while the preview popup is dismissed 80ms later on the
     * handler.
     */
    private void scheduleClearHighlight() {
        Runnable mScheduler = new Runnable() {
            @Override
            public void run() {
                try {
                    previewController.dismiss();
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                }
            }
        };
        handler.postDelayed(mScheduler, 80);
        updateHighlight(-1);
    }

    private void cancelLongPressFor(int pointerId) {
        // Matches both the message code and the pointer id object, leaving other pointers' long
        // presses in place.
        handler.removeMessages(4, pointerId);
    }

    public void onKeyboardChanged() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the engine layout only when the view's bounds changed.
        if (changed) {
            layoutKeyboard();
        }
    }

    public void layoutKeyboard() {
        float w = getWidth();
        float h = getHeight();
        try {
            float keyWidth = getKeyboard().getKeyWidth();
            // Hands the rows of letter keys, the view size and the key width to the input engine
            // singleton; any exception, such as having no keyboard yet, is only logged.
            InputEngine.getInstance(context).setKeyboardLayout(buildKeyRows(), (int) w, (int) h, keyWidth);
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
    }

    /**
     * Rows run from a key with rowPosition 1 to a key with rowPosition 2. The loop stops after the
     * last key or after getRowCount rows.
     */
    private List<List<Key>> buildKeyRows() {
        List<List<Key>> ret = new ArrayList<>();
        List<Key> rowKeys = new ArrayList<>();
        int rowNo = 0;
        int keyIndex = 0;
        for (int i = 0; i < keys.length; i++) {
            KeyboardKey mKey = keys[i];
            // A key with rowPosition 1 starts a new row list and resets the in-row index; keys
            // before the first such key go into the initial list.
            if (mKey.rowPosition == 1) {
                rowKeys = new ArrayList<>();
                keyIndex = 0;
            }

            // Type 3 keys are not added but still take an index slot: a row [type 3, a, b] gives a
            // index 1 and b index 2.
            if (mKey.type == 3) {
                keyIndex++;
            } else if (mKey.type == 1) {
                Key key = new Key();
                key.setX((int) mKey.xPosition);
                key.setY((int) mKey.yPosition);

                key.setWidth((int) mKey.width);
                key.setHeight((int) mKey.height);

                // The gap is the width of a type 4 key just before this key, otherwise 0.
                if (i == 0 || keys[i - 1].type != 4) {
                    key.setGap(0);
                } else {
                    key.setGap((int) keys[i - 1].width);
                }

                char[] chars = mKey.label.toString().toCharArray();
                key.setLabels(chars);
                key.setLabelCount(chars.length);

                // Edge flag 1 for the first key or one after a type 4 key, 2 when the next key is
                // type 4, otherwise 0. In [x, a, type 4, b], a gets 2, b gets 1 and x gets 0.
                if (i == 0 || keys[i - 1].type == 4) {
                    key.setEdgeFlags(1);
                } else if (i == keys.length - 1 || keys[i + 1].type != 4) {
                    key.setEdgeFlags(0);
                } else {
                    key.setEdgeFlags(2);
                }

                key.setRowNo(rowNo);
                key.setKeyIndexInRow(keyIndex);
                rowKeys.add(key);
                keyIndex++;
            }
            // A key with rowPosition 2 closes the row, even if the row holds no letter keys.
            if (mKey.rowPosition == 2) {
                ret.add(rowKeys);
                rowNo++;
                if (rowNo >= getKeyboard().getRowCount()) {
                    break;
                }
            }

        }
        return ret;
    }

    /**
     * Gives callers the handler that receives the long-press and delete messages posted here.
     */
    public KeyboardViewHandler getViewHandler() {
        return handler;
    }
}

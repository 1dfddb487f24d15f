/*
 * Draws one row of keys and turns touches on it into key input. Layout and key-state changes mark
 * areas dirty through invalidateAll and invalidateKey. onDraw then repaints the dirty part of an
 * offscreen bitmap in drawBuffer and copies that bitmap to the screen. Each touch pointer gets a
 * TouchInfo in pointerStates: pointerDown checks the key under it and plays a sound, pointerMove
 * follows it across keys or marks a swipe, and pointerUp sends the key through the KeyListener.
 * One-character keys show a HintPopup preview; its show and dismiss are queued on the ViewHandler,
 * so a new show can cancel a pending dismiss.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.EffectsManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.keylayout.HintPopup;
import com.prilanor.privirel.keylayout.KeyListener;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.keylayout.PreviewStyle;
import com.prilanor.privirel.keylayout.TouchInfo;
import com.prilanor.privirel.model.KeyboardTouchState;
import com.prilanor.privirel.utils.BitmapUtils;
import com.prilanor.privirel.utils.GeometryUtils;

import java.util.List;

public class NumberRowKeyboardView extends View {
    /**
     * Reused by showPreview to receive first the window position and then the screen position of
     * this view.
     */
    private final int[] location = new int[2];
    private Context context; // current context

    private KeyboardActionListener controller; // Supplies key drawables and the preview style

    private Bitmap buffer; // A bitmap containing the keyboard's appearance

    private Canvas bufferCanvas; // Canvas to draw on to the buffer bitmap

    private Paint paint; // Paint object used to draw on view

    private Rect clipRect = new Rect(0, 0, 0, 0); // Receives the clip bounds of the buffer canvas

    private Rect dirtyRect = new Rect(); // Specifies which portions of the buffer are to be updated

    private KeyboardKey highlightedKey; // Last invalidated key, drawn alone when the clip fits it

    private boolean redrawAll; // Whether the buffer is to be redrawn

    private KeyboardKey[] keys; //All the keys

    private KeyboardLayout keyboard; //The keyboard layout

    private KeyListener actionListener; // Callback for key actions

    private boolean inputLocked = false; // Whether the keyboard is currently input-locked.

    private int currentKeyIndex = -1; // Index of the key whose preview is shown, or -1

    private boolean inputEnabled = true; // Whether the keyboard will respond to touch events.

    private Typeface iconTypeface; // Icon font for the hints of the "oneTwoThree" and "," keys.

    private boolean bufferReady = true; // False right after the buffer was recreated; skips drawing it once

    /**
     * Keyed by MotionEvent pointer id. Each TouchInfo stores the index of the key it is on.
     */
    private SparseArray<TouchInfo> pointerStates = new SparseArray<>();

    /**
     * Set once a pointer moves farther than a key width or a row height from where it went down;
     * while it is set, pointerMove ignores every move. Only setInSwipe clears it.
     */
    private boolean inSwipe = false;

    /**
     * Popup that shows the pressed key's label above the key; it also serves as the token for
     * delayed dismiss messages.
     */
    HintPopup preview;

    /**
     * Preview position in window coordinates, written by showPreview and read by the posted show
     * Runnable at the time it runs.
     */
    int popupX;
    int popupY;
    ViewHandler handler = new ViewHandler(this);

    /**
     * The style arguments are not passed to the superclass. The icon font is loaded from assets
     * once and kept for drawKeyHint.
     */
    public NumberRowKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        this.context = context;
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "iconfots.ttf");
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPreview();
        initPaint();
    }

    public NumberRowKeyboardView(Context context) {
        this(context, null);
    }

    public NumberRowKeyboardView(Context context, AttributeSet attrs) {
        // Defaults the style attribute to R.attr.keyboardViewStyle.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public NumberRowKeyboardView(Context context, AttributeSet keyboardAttributeSet, int keyboardViewStyle) {
        this(context, keyboardAttributeSet, keyboardViewStyle, 0);
    }

    private void initPreview() {
        preview = new HintPopup(context);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(255);
    }

    /**
     * Marks the whole row dirty, from (0,0) to screen width by key height, and forces drawBuffer
     * to run on the next onDraw. With no keyboard, only the redraw flag is set.
     */
    public void invalidateAll() {
        if (keyboard != null)
            dirtyRect.union(0, 0, (int) keyboard.getScreenWidth(), (int) keyboard.getKeyHeight());
        redrawAll = true;
        invalidate();
    }

    /**
     * Adds one key's bounds to the dirty area and records the key as highlightedKey, so drawBuffer
     * can repaint that key alone when nothing else is dirty. Out-of-range indexes and a missing
     * keys array are ignored. Example: a key at x=120, y=0 that is 60 by 80 adds the rectangle
     * (120,0)-(180,80) and invalidates only that screen area.
     */
    public void invalidateKey(int keyIndex) {
        if (keys == null || keyIndex < 0 || keyIndex >= keys.length)
            return;

        KeyboardKey key = keys[keyIndex];
        highlightedKey = key;
        dirtyRect.union((int) key.xPosition, (int) key.yPosition, (int) key.xPosition + (int) key.width, (int) key.yPosition + (int) key.height);

        redrawAll = true;

        invalidate((int) key.xPosition, (int) key.yPosition, (int) key.xPosition + (int) key.width, (int) key.yPosition + (int) key.height);
    }

    /**
     * Dismisses the preview and clears the checked state of every key. It also drops the bitmap,
     * so the next onDraw builds a new one and redraws all keys. A failing dismiss is logged, not
     * thrown.
     */
    public void release() {
        try{
            preview.dismiss();

        }catch (Exception e){
            FkLog.error(e.getLocalizedMessage());
        }

        if (keys != null) {
            for (KeyboardKey key : keys)
                key.checked = false;
        }

        buffer = null;
        bufferCanvas = null;
    }

    /**
     * onDraw draws nothing until a controller is set here.
     */
    public void setKeyboardControllerInterface(KeyboardActionListener controllerInterface) {
        this.controller = controllerInterface;
    }

    public void setOnKeyboardActionListener(KeyListener listener) {
        actionListener = listener;
    }

    public void setKeyboard(KeyboardLayout layout) {
        assignKeyboard(layout);
        FkLog.debug("Keyboard View: invalidateAllKeys - installKeyboardRetainLayout");
        invalidateAll();
    }

    /**
     * Only a different layout object replaces the keys array; passing the same layout again keeps
     * the existing array. The old layout's preview is hidden first. Key indexes used in touch
     * handling are positions in this array.
     */
    private void assignKeyboard(KeyboardLayout layout) {
        if (keyboard != layout) {
            if (keyboard != null) {
                hidePreview();
            }
            keyboard = layout;
            List<KeyboardKey> keyList = keyboard.getKeys();
            keys = keyList.toArray(new KeyboardKey[keyList.size()]);
        }
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    /**
     * Records which key the preview belongs to and shows the preview only when that changes to a
     * real key; -1 means none. Locked or disabled input leaves both untouched, so in that case
     * hidePreview does not reset currentKeyIndex either.
     */
    private void setPressedIndex(int index) {
        if (inputLocked || !inputEnabled)
            return;

        int oldIndex = currentKeyIndex;
        currentKeyIndex = index;

        if (oldIndex != currentKeyIndex && index != -1)
            showPreview(index);
    }

    /**
     * Sizes the preview as the key plus the popup's own padding and places it directly above the
     * key, in window coordinates, then posts the show to the handler. Example: a key 40 wide and
     * 50 high with padding 5 on every side gives a 50 by 60 popup whose top is 60 above the key's
     * top.
     */
    private void showPreview(int keyIndex) {
        KeyboardKey[] drawKeys = keys;

        if (keyIndex >= 0 && keyIndex < keys.length) {

            // Grab key and position to draw at.
            KeyboardKey key = drawKeys[keyIndex];
            final CharSequence label = key.displayLabel;

            final int popupWidth = (int) key.width + preview.getPaddingLeft() + preview.getPaddingRight();
            final int popupHeight = (int) key.height + preview.getPaddingTop() + preview.getPaddingBottom();

            popupX = (int) key.xPosition - preview.getPaddingLeft();
            popupY = (int) key.yPosition - popupHeight;

            // Message 2 and a pending dismiss from hidePreview are cleared before scheduling the
            // new preview.
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(preview);
            getLocationInWindow(location);

            popupX += location[0];
            popupY += location[1];

            // The screen position decides whether the popup would start above the top of the
            // screen.
            getLocationOnScreen(location);
            // Not enough room above the key: show the preview beside it instead
            if (popupY + location[1] < 0) {
                // Moves the popup 2.5 key widths toward the middle of the row and down by its own
                // height, so it sits beside the key; for example, 100 px to the right for a 40 px
                // key in the left half.
                if (key.xPosition + key.width <= getWidth() / 2) {
                    popupX += (int) (key.width * 2.5);
                } else {
                    popupX -= (int) (key.width * 2.5);
                }
                popupY += popupHeight;
            }

            // The label is captured when the Runnable is posted, but popupX and popupY are read
            // when it runs, so a later showPreview that runs first also changes where this popup
            // appears.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    preview.show(NumberRowKeyboardView.this, label.toString(), popupX, popupY, popupWidth, popupHeight);
                }
            });
        }
    }

    /**
     * Detaching drops the preview and the bitmap, so reattaching starts with a fresh buffer.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * The measure specs are ignored: the view is exactly the keyboard's screen width by one key
     * height, or 0 by 0 with no layout.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension((int) keyboard.getScreenWidth(), (int) keyboard.getKeyHeight());
    }

    /**
     * Left empty; drawBuffer compares the bitmap with the keyboard size on each repaint and
     * recreates it when they differ.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    /**
     * Repaints the buffer only when something was invalidated or no bitmap exists, then copies the
     * whole bitmap to the screen. Right after the bitmap is recreated, the copy is skipped for
     * that frame and bufferReady is reset; the invalidate that drawBuffer requested brings the
     * next frame, which copies it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        FkLog.debug("Keyboard View: onDraw");
        if (controller == null)
            return;

        if (redrawAll || buffer == null) {
            drawBuffer();
        }

        if (bufferReady) {
            FkLog.debug("Keyboard View: onDraw - drawBitmap");
            canvas.drawBitmap(buffer, 0, 0, null);
        }
        else
            bufferReady = true;
    }



    /**
     * Recreates the bitmap, at least 1 by 1 pixel, when it is missing or its size differs from the
     * keyboard's. It then clips to dirtyRect and repaints the keys. If the clip lies within
     * highlightedKey widened by one pixel on each side, only that key is drawn. Example: a key at
     * (100,0) sized 50 by 60 with clip (100,0)-(150,60) passes, since 99≤100, -1≤0, 151≥150 and
     * 61≥60. When two keys were invalidated in one frame, the clip spans both and every key is
     * drawn.
     */
    private void drawBuffer() {
        FkLog.debug("Keyboard View: onBufferDraw");
        if (buffer == null ||
                buffer.getWidth() != (int) keyboard.getScreenWidth() ||
                buffer.getHeight() != (int) keyboard.getKeyHeight()) {

            buffer = BitmapUtils.createBitmap(Math.max(1, (int) keyboard.getScreenWidth()), Math.max(1, (int) keyboard.getKeyHeight()), Bitmap.Config.ARGB_8888);
            // If the bitmap cannot be created, the redraw stops here with the dirty area and flags
            // kept.
            if (buffer == null)
                return;

            bufferCanvas = new Canvas(buffer);
            bufferReady = false;
            FkLog.debug("Keyboard View: invalidateAllKeys - onBufferDraw");
            // The bitmap was recreated, so redraw all keys.
            invalidateAll();
        }

        Canvas canvas = bufferCanvas;
        // REPLACE discards any earlier clip on the reused canvas, so only the current dirty area
        // is painted.
        canvas.clipRect(dirtyRect, Region.Op.REPLACE);

        if (keyboard != null) {
            Rect clipRegion = clipRect;
            final KeyboardKey[] keys = this.keys;
            final KeyboardKey invalidKey = highlightedKey;

            boolean drawSingleKey = false;

            if (invalidKey != null && canvas.getClipBounds(clipRegion)) {
                // Is clipRegion completely contained within the invalidated key?
                if (invalidKey.xPosition - 1 <= clipRegion.left &&
                        invalidKey.yPosition - 1 <= clipRegion.top &&
                        invalidKey.xPosition + invalidKey.width + 1 >= clipRegion.right &&
                        invalidKey.yPosition + invalidKey.height + 1 >= clipRegion.bottom) {
                    drawSingleKey = true;
                }
            }

            // Clears only the clipped area to transparent before the keys are painted over it.
            canvas.drawColor(0x00ff0000, PorterDuff.Mode.CLEAR);

            final PreviewStyle previewStyle = controller.getKeyStyle();
            paint.setTypeface(previewStyle.getTypeface());

            final int keyCount = keys.length;
            KeyboardKey key;

            for (int i = 0; i < keyCount; i++) {
                key = keys[i];

                // Keys of type 4 are filler keys and are not drawn
                if ((drawSingleKey && invalidKey != key) || (key.type == 4)) {
                    continue;
                }

                // Each key is drawn in its own coordinates with (0,0) at its top-left corner; the
                // translate is undone afterwards.
                canvas.translate(key.xPosition, key.yPosition);
                drawKeyBackground(canvas, key);
                drawKeyLabel(canvas, paint, key, previewStyle);
                drawKeyHint(canvas, paint, key, previewStyle);
                canvas.translate(-key.xPosition, -key.yPosition);
            }

            // After this reset, the single-key path is taken again only after a new invalidateKey.
            highlightedKey = null;

            redrawAll = false;
            dirtyRect.setEmpty();
        }
    }

    /**
     * The controller supplies one drawable per key; the key's state array is applied to it and it
     * is stretched to the key's size.
     */
    private void drawKeyBackground(Canvas canvas, KeyboardKey key) {
        int[] state = key.getStates();

        Drawable keyDrawable = controller.createKeyDrawable(key);
        keyDrawable.setBounds(0, 0, (int) key.width, (int) key.height);
        keyDrawable.setState(state);
        keyDrawable.draw(canvas);
    }

    /**
     * Centres the label horizontally, offset by the style's letter spacing, and sets the baseline
     * so the glyphs sit around the key's middle. Example: a key 80 high with text size 30 and
     * descent 8 gets its baseline at 40 + 11 = 51, plus line spacing. One-character labels use the
     * normal text size and longer ones the long-label size; checked keys use the pressed text
     * colour.
     */
    private void drawKeyLabel(Canvas canvas, Paint paint, KeyboardKey key, PreviewStyle previewStyle) {
        String label = key.displayLabel == null ? null : key.displayLabel.toString();
        paint.setColor(key.isChecked() ? previewStyle.getPressedTextColor() : previewStyle.getTextColor());

        if (label != null) {
            if (label.length() == 1)
                paint.setTextSize(previewStyle.getTextSize());
            else
                paint.setTextSize(previewStyle.getLongLabelTextSize());

            canvas.drawText(label,
                    key.width / 2f + previewStyle.getLetterSpacing(),
                    key.height / 2f + (paint.getTextSize() - paint.descent()) / 2 + previewStyle.getLineSpacing(),
                    paint);
            // Clears any shadow layer so it does not carry over to the next drawing with this
            // shared paint.
            paint.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Draws the key's top label small in the upper-right area, centred at three quarters of the
     * width with its baseline near a quarter of the height, in the style's shadow colours. A key
     * without a top label gets an icon-font glyph only when its label is "oneTwoThree" or ",";
     * each of those two labels has its own glyph.
     */
    private void drawKeyHint(Canvas canvas, Paint paint, KeyboardKey key, PreviewStyle previewStyle) {
        String label = key.topLabel.toString();
        paint.setColor(key.isChecked() ? previewStyle.getPressedShadowColor() : previewStyle.getShadowColor());
        if (!TextUtils.isEmpty(label)) {
            // Draw key content over the background key image
            paint.setTextSize(previewStyle.getHintTextSize());
            canvas.drawText(label,
                    key.width * 3 / 4f + previewStyle.getLetterSpacing() / 2,
                    key.height * 1 / 4f + (paint.getTextSize() - paint.descent() + previewStyle.getLineSpacing()) / 2,
                    paint);
            paint.setShadowLayer(0, 0, 0, 0);
        } else {
            if (key.label.equals("oneTwoThree") || key.label.equals(",")) {
                // The shared paint's typeface is restored afterwards, because the next key's label
                // is drawn with the style's typeface.
                Typeface originalTypeface = paint.getTypeface();
                paint.setTypeface(iconTypeface);
                // Draw key content over the background key image
                paint.setTextSize(previewStyle.getHintTextSize());
                canvas.drawText(key.label.equals(",") ? "\uE900" : "\uE901",
                        key.width * 3 / 4f + previewStyle.getLetterSpacing() / 2,
                        key.height * 1 / 4f + (paint.getTextSize() - paint.descent() + previewStyle.getLineSpacing()) / 2,
                        paint);
                paint.setShadowLayer(0, 0, 0, 0);
                paint.setTypeface(originalTypeface);
            }
        }
    }

    /**
     * Returns the index of the first key, in array order, whose rectangle contains the point, or
     * -1 when none does, for example over a gap between keys.
     */
    private int findKeyAt(float x, float y) {
        final KeyboardKey[] keys = this.keys;

        for (int i = 0; i < keys.length; i++) {
            KeyboardKey key = keys[i];
            if (GeometryUtils.isPointInRect(x, y, key.xPosition, key.yPosition, key.width, key.height))
                return i;
        }

        return -1;
    }

    private void sendKeyAtIndex(int index, int x, int y) {
        if (index >= 0 && index < keys.length)
            sendKey(keys[index], x, y);
    }

    /**
     * Sends only keys of type 1 and 3, each as key input with the lift point and then as text
     * input. Other types, locked or disabled input, and a null key send nothing.
     */
    private void sendKey(KeyboardKey key, int x, int y) {
        if (inputLocked) {
            return;
        }

        if (!inputEnabled)
            return;

        if (key == null)
            return;

        // Type 1 keys send their display label, type 3 keys their label
        if (key.type == 1) {
            String text = key.displayLabel.toString();
            actionListener.onKeyInput(text, text, new com.prilanor.privirel.model.Point(x, y));
            actionListener.onTextInput(text);

        } else if (key.type == 3) {

            String text = key.label.toString();

            actionListener.onKeyInput(text, text, new com.prilanor.privirel.model.Point(x, y));

            actionListener.onTextInput(text);
        }
    }

    /**
     * Always consumes the event, so the later moves and lifts of the gesture keep arriving here.
     * Pointer down and up events act on the pointer that changed, while a move event updates every
     * pointer it carries.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();

        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN:
                pointerDown(event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pointerUp(event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_DOWN:
                pointerDown(event, 0);
                break;
            // A cancelled gesture, e.g. one the pager takes over, releases its keys and preview
            // without sending the key it ended on.
            case MotionEvent.ACTION_CANCEL:
                release();
                hidePreview();
                invalidateAll();
                break;
            case MotionEvent.ACTION_UP:
                pointerUp(event, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointerCount; i++) {
                    pointerMove(event, i);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts tracking a pointer with a fresh TouchInfo, replacing any left over for the same id.
     * If the touch lands on a key, a filler key is swapped for its same-label neighbour. That key
     * is then checked, repainted and recorded with its down point, and it gets a touch state, a
     * preview and a sound. A touch outside every key stores only the new TouchInfo.
     */
    private void pointerDown(MotionEvent event, int index) {
        float x = event.getX(index);
        float y = event.getY(index);

        int pointerId = event.getPointerId(index);

        pointerStates.put(pointerId, new TouchInfo());

        final TouchInfo touchInfo = pointerStates.get(pointerId);

            int keyIndex = findKeyAt(x, y);

            if (keyIndex >= 0 && keyIndex < keys.length) {

                KeyboardKey key = keys[keyIndex];

                if (key.type == 4) {
                    keyIndex = resolveAdjacentKey(key, keyIndex);
                    key = keys[keyIndex];
                }

                key.check();
                invalidateKey(keyIndex);

                if (touchInfo != null) {
                    touchInfo.setKeyIndex(keyIndex);
                    touchInfo.setDownX(x);
                    touchInfo.setDownY(y);
                }

                updatePointerState(pointerId, keyIndex);

                if (key.type == 1) {
                    // An empty label falls back to '*', which counts as a non-digit. Example:
                    // label "7" plays the number sound and "a" the character sound.
                    char c = key.label.length() == 0 ? '*' : key.label.charAt(0);
                    // Digits play effect 3, other keys effect 0
                    if (c >= '0' && c <= '9') {
                        EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_NUMBER_INDEX, inputLocked);
                    } else
                        EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_CHAR_INDEX, inputLocked);
                } else if (key.type == 3) {

                    // Space plays effect 2, other symbols effect 1
                    if (key.label.toString().equals(" ")) {
                        EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_SPACE_INDEX, inputLocked);
                    } else {
                        EffectsManager.INSTANCE.playEffect(EffectsManager.SOUND_FUNCTION_INDEX, inputLocked);
                    }
                }
            }
    }

    public void setInSwipe(boolean flag) {
        inSwipe = flag;
    }

    /**
     * Follows a pointer across keys. With swipe enabled and no long press showing, a move from the
     * down point of more than one key width sideways or one row height vertically hides the
     * preview and turns the gesture into a swipe. For example, with keys 90 wide, going from x=100
     * to x=200 is 100 > 90.
     */
    private void pointerMove(MotionEvent event, int index) {
        float x = event.getX(index);
        float y = event.getY(index);
        int pointerId = event.getPointerId(index);


        TouchInfo touchInfo = pointerStates.get(pointerId);

        if (touchInfo == null) {
            return;
        }

        if (touchInfo.getState() != KeyboardTouchState.StateShowingLongPress && SharedPreferenceManager.INSTANCE.getSwipeEnable()) {
            if (inSwipe) {
                return;
            } else if (Math.abs(x - touchInfo.getDownX()) > getKeyboard().getKeyWidth() ||
                    Math.abs(y - touchInfo.getDownY()) > getKeyboard().getRowHeight()) {
                FkLog.debug("(KEYBOARD)  (swipe) " + touchInfo.getDownX() + "->" + x + "," + touchInfo.getDownY() + "->" + y);
                hidePreview();
                inSwipe = true;
                return;
            }
        }

        if (touchInfo.getKeyIndex() >= 0 && touchInfo.getKeyIndex() < keys.length) {
            KeyboardKey key = keys[touchInfo.getKeyIndex()];

            if (touchInfo.getState() == KeyboardTouchState.StateShowingLongPress)
                return;


            // Leaving the recorded key unchecks and repaints it. Moving onto a filler beside the
            // same key resolves back to that key, so it is unchecked and then checked again. If
            // the pointer left every key, the old index stays recorded with nothing checked.
            if (findKeyAt(x, y) != touchInfo.getKeyIndex()) {
                // Invalidate the old key
                key.uncheck();
                invalidateKey(touchInfo.getKeyIndex());

                int newKeyIndex = findKeyAt(x, y);
                if (newKeyIndex >= 0 && newKeyIndex < keys.length) {
                    KeyboardKey newKey = keys[newKeyIndex];
                    if (newKey.type == 4) {
                        newKeyIndex = resolveAdjacentKey(newKey, newKeyIndex);
                        newKey = keys[newKeyIndex];
                    }
                    touchInfo.setKeyIndex(newKeyIndex);
                    touchInfo.setPressed(true);
                    touchInfo.setRepeatCount(newKeyIndex);

                    // Invalidate the new key
                    newKey.check();
                    invalidateKey(newKeyIndex);

                    updatePointerState(pointerId, newKeyIndex);
                }
            }
        }
    }

    // Maps a filler key to the neighbouring key with the same label
    private int resolveAdjacentKey(KeyboardKey key, int keyIndex) {
        // The left neighbour wins when both neighbours match. Example: a filler at index 10 whose
        // label matches key 9 gives 9. Any exception while comparing is logged, and the filler
        // index is returned.
        try {
            // A neighbour past either end of the row is skipped. If neither neighbour matches, the
            // filler index itself is returned.
            if (keyIndex > 0 && keys[keyIndex - 1] != null && (keys[keyIndex - 1].label.toString().equals(key.label.toString()))) {
                keyIndex -= 1;
            } else if (keyIndex + 1 < keys.length && keys[keyIndex + 1] != null && (keys[keyIndex + 1].label.toString().equals(key.label.toString()))) {
                keyIndex += 1;
            }
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        return keyIndex;
    }

    /**
     * Unchecks and repaints the key the pointer last entered, then sends that stored key rather
     * than the key under the lift point. It sends only when the lift point is over some key and no
     * long press is showing. Example: pressing a key and drifting off the row into empty space
     * unchecks it and sends nothing.
     */
    private void pointerUp(MotionEvent event, int index) {
        float x = event.getX(index);
        float y = event.getY(index);

        int pointerId = event.getPointerId(index);

        TouchInfo touchInfo = pointerStates.get(pointerId);

        if (touchInfo != null && touchInfo.getKeyIndex() >= 0 && touchInfo.getKeyIndex() < keys.length) {
            KeyboardKey key = keys[touchInfo.getKeyIndex()];
            key.uncheck();
            invalidateKey(touchInfo.getKeyIndex());

            // A pointer that is showing a long press, or that lifts over no key, sends nothing.
            if (touchInfo.getState() == KeyboardTouchState.StateShowingLongPress) {

            } else if (findKeyAt(x, y) >= 0) {
                sendKeyAtIndex(touchInfo.getKeyIndex(), (int) x, (int) y);
            }

            releasePointer(pointerId);

        }

    }

    private void releasePointer(int pointerId) {
        hidePreview();
        pointerStates.remove(pointerId);
    }

    /**
     * Sets the starting touch state from the key. A one-character display label shows the preview
     * and starts a normal press, and the "oneTwoThree" key starts its own state and is repainted.
     * Any other key keeps the state its TouchInfo began with.
     */
    private void updatePointerState(int pointerId, int keyIndex) {
        final TouchInfo touchInfo = pointerStates.get(pointerId);

        if (keyIndex >= 0 && keyIndex < keys.length) {
            KeyboardKey key = keys[keyIndex];
            String labelStr = key.displayLabel.toString();

            if (labelStr.length() == 1) {
                setPressedIndex(keyIndex);
                touchInfo.setState(KeyboardTouchState.StateBeginOnNormal);
            } else if (key.label.toString().equals("oneTwoThree")) {
                touchInfo.setState(KeyboardTouchState.StateBeginOnOneTwoThree);
                invalidateKey(keyIndex);
            }
        }
    }

    private void hidePreview() {
        // Dismissal waits 80 ms, under the preview as token, so that showPreview can drop it when
        // the next key is pressed sooner.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                try{
                    preview.dismiss();
                }catch (Exception e){
                    FkLog.error(e.getLocalizedMessage());
                }
            }
        }, preview, SystemClock.uptimeMillis() + 80);
        // Resets the preview's key index so that pressing the same key again shows the preview
        // anew.
        setPressedIndex(-1);
    }

    /**
     * Disabled input still checks keys and plays sounds, but sends no keys and shows no previews.
     */
    public void setInputEnable(boolean enable) {
        inputEnabled = enable;
    }

    /**
     * Exposes the handler that queues the preview's show and dismiss runnables.
     */
    public ViewHandler getViewHandler() {
        return handler;
    }
}

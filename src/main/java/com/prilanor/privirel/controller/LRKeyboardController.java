/*
 * Owns the soft keyboard's layouts and capital state, and routes key events between the keyboard
 * view and the activity. reloadKeyboards builds the key style and the symbol and phone layouts,
 * then resolves the text layout from the stored language and layout preferences. Resolved layouts
 * are cached by their resource name. The view calls back through KeyListener and
 * KeyboardViewCallbacks for input, shift and caps-lock changes and key drawables, and a shift
 * change can rewrite the stored layout name and rebuild the text keyboard. The view is inflated
 * lazily and dropped by releaseKeyboardView, so a later show inflates a new one.
 */
package com.prilanor.privirel.controller;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.keylayout.KeyListener;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.keylayout.PreviewStyle;
import com.prilanor.privirel.keylayout.PreviewStyler;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.ScaleUtils;
import com.prilanor.privirel.view.KeyboardViewCallbacks;
import com.prilanor.privirel.view.LRKeyboardView;
import com.prilanor.privirel.view.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class LRKeyboardController implements KeyListener, KeyboardViewCallbacks {

    /**
     * CAPITAL_NONE: None typed. CAPITAL_ONCE: If type something, it's shift. If
     * unpressed other key, it's unshift. If shift is not same with the text
     * keyboard, change the keyboard. CAPITAL_ALWAYS: Pressed and not unpressed, it
     * will always be shift.
     */
    public enum CapitalType {
        CAPITAL_NONE, CAPITAL_ONCE, CAPITAL_ALWAYS;
    }

    /**
     * Starts at CAPITAL_NONE. isShiftOn is true for ONCE and ALWAYS, isCapsLocked only for ALWAYS,
     * and resolveLayoutName reads both to choose the upper or lower XML.
     */
    private CapitalType capitalType = CapitalType.CAPITAL_NONE;
    private LRKeyboardView keyboardView;

    private KeyListener actionCallback;
    private MainActivity context;

    // common keyboard cache
    private ConcurrentHashMap<String, KeyboardLayout> keyboardCache;

    /**
     * Layout shown by showTextKeyboard. updateTextKeyboard replaces it and falls back to the
     * QWERTY layout when no resource matches, so after construction it is not null.
     */
    private KeyboardLayout textKeyboard;

    private KeyboardLayout symbolsNumKeyboard;
    private KeyboardLayout symbolsOtherKeyboard;
    private KeyboardLayout phoneKeyboard;
    /**
     * Created lazily by getQwertyKeyboard and, unlike the other layouts, kept across
     * reloadKeyboards.
     */
    private KeyboardLayout qwertyKeyboard;

    private PreviewStyle keyStyle;

    /**
     * setCapitalType clears and re-sends message 0 on this handler, so several quick changes leave
     * a single pending message.
     */
    LRKeyboardHandler handler = new LRKeyboardHandler(this);

    public LRKeyboardController(MainActivity context) {
        this.context = context;
        // The cache must exist before reloadKeyboards runs, because getKeyboardForLayout puts into
        // it without a null check.
        keyboardCache = new ConcurrentHashMap<String, KeyboardLayout>();
        reloadKeyboards();
    }

    /**
     * Prepares the key style, clears the layout cache, creates the symbol,
     * number and phone keyboards and updates the text keyboard.
     */
    public void reloadKeyboards() {
        ensureKeyboardStyle();

        // Clearing makes getKeyboardForLayout build fresh layouts instead of returning ones made
        // before this reload.
        if (keyboardCache != null)
            keyboardCache.clear();

        symbolsNumKeyboard = new KeyboardLayout(context, R.xml.keyboard_symbols_num);
        symbolsOtherKeyboard = new KeyboardLayout(context, R.xml.keyboard_symbols_others);
        phoneKeyboard = new KeyboardLayout(context, R.xml.keyboard_phone);

        // Runs last because it localizes the symbol layouts just created above.
        updateTextKeyboard();

    }

    public LRKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public LRKeyboardView getCurrentKeyboardView() {
        return keyboardView;
    }

    public KeyboardLayout getTextKeyboard() {
        return textKeyboard;
    }

    public KeyboardLayout getSymbolsNumKeyboard() {
        return symbolsNumKeyboard;
    }

    public KeyboardLayout getSymbolsOtherKeyboard() {
        return symbolsOtherKeyboard;
    }

    /**
     * find the fittest xml layout name for the current capital state.
     *
     * @param layoutName
     *            the stored layout name of the current language, e.g. US or
     *            US_Upper.
     * @return the final layoutname we got, prefixed with "keyboard_"
     */
    private String resolveLayoutName(String layoutName) {
        // Parentheses are stripped first, so "(US)" becomes "US". With an upper variant and shift
        // on, "US" gives "keyboard_us_upper". With CAPITAL_NONE, "US_Upper" is cut at "_Upper" and
        // gives "keyboard_us". Every other case, including a layout without an upper variant, is
        // only lowercased and prefixed.
        String targetLayoutName = layoutName.replace("(", "").replace(")", "");

        // only layouts that have an upper variant are switched by the capital state
        if (KeyboardLayout.hasUpperLayout(targetLayoutName)) {

            // need upper, but the layout name is not upper layout
            if ((isShiftOn() || isCapsLocked()) && !targetLayoutName.endsWith("_Upper")) {
                FkLog.debug("LRKeyboardController : current text keyboard is shift not same keyboard, and it needs to be upper. layoutName = "
                        + targetLayoutName);
                // Appends "_upper", so the whole result matches lowercase resource names.
                targetLayoutName = "keyboard_" + targetLayoutName.toLowerCase() + ("_Upper").toLowerCase();
                return targetLayoutName;
            } else if (capitalType == CapitalType.CAPITAL_NONE && targetLayoutName.endsWith("_Upper")) {
                targetLayoutName = targetLayoutName.substring(0, targetLayoutName.indexOf("_Upper"));
                FkLog.debug("LRKeyboardController : current text keyboard is shift not same keyboard, and it needs to be lower. layoutName = "
                        + targetLayoutName);
                targetLayoutName = "keyboard_" + targetLayoutName.toLowerCase();
                return targetLayoutName;
            }
        }
        targetLayoutName = "keyboard_" + targetLayoutName.toLowerCase();
        return targetLayoutName;
    }

    /**
     * get a keyboard of this layout.
     *
     * @param layoutName
     *            try to find layout of the layoutname, continue to find Upper
     *            layout if having
     * @return find the keyboard of this layout
     */
    public synchronized KeyboardLayout getKeyboardForLayout(String layoutName) {
        // Stays null when layoutName is empty or when no XML resource has the resolved name. In
        // that case updateTextKeyboard uses QWERTY.
        KeyboardLayout kb = null;
        if (!TextUtils.isEmpty(layoutName)) {
            // make sure the content of layoutName is right
            layoutName = resolveLayoutName(layoutName);

            // The cache key is the resolved name, so the upper and lower variants of one language
            // are cached separately.
            if (keyboardCache != null && keyboardCache.containsKey(layoutName)) {
                kb = keyboardCache.get(layoutName);
            } else {
                // Scans the generated R.xml field names to confirm the resource exists before
                // asking Resources.getIdentifier for its id. A name with no matching field leaves
                // kb null and caches nothing.
                for (Field field : com.privirel.theme.minecube.R.xml.class.getDeclaredFields()) {

                    field.setAccessible(true);
                    if (field.getName().equals(layoutName)) {
                        int id = context.getResources().getIdentifier(layoutName, "xml", context.getPackageName());
                        KeyboardLayout nextlayout = new KeyboardLayout(context, id);
                        FkLog.debug("LRKeyboardController : right layout name is : " + layoutName + ", next Layout is :"
                                + nextlayout.getLayoutName());
                        keyboardCache.put(layoutName, nextlayout);
                        kb = keyboardCache.get(layoutName);
                        break;
                    }
                }
            }

        }
        return kb;
    }

    public synchronized KeyboardLayout getQwertyKeyboard() {
        if (qwertyKeyboard == null) {
            qwertyKeyboard = new KeyboardLayout(context, R.xml.keyboard_qwerty);
        }
        return qwertyKeyboard;
    }

    private void inflateKeyboardView() {
        // Inflated without a parent. Both the listener and the controller callbacks point back
        // here, so key events and drawable requests route through this class.
        keyboardView = (LRKeyboardView) LayoutInflater.from(context).inflate(R.layout.keyboard_view, null);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboardControllerInterface(this);
    }

    public void attachTextKeyboard() {
        // Always inflates a new view and replaces any existing one. showKeyboard, by contrast,
        // inflates only when no view exists.
        inflateKeyboardView();
        keyboardView.updateKeyboard(textKeyboard);
    }

    public void showTextKeyboard() {
        showKeyboard(textKeyboard);
    }

    public void showKeyboard(KeyboardLayout keyboardLayout) {
        if (keyboardView == null) {
            inflateKeyboardView();
        }
        keyboardView.updateKeyboard(keyboardLayout);
    }

    public void updateTextKeyboard() {
        if (symbolsNumKeyboard != null)
            symbolsNumKeyboard.localizeLabels();

        if (symbolsOtherKeyboard != null)
            symbolsOtherKeyboard.localizeLabels();

        // Reads the saved layout name for the saved language. resolveLayoutName then adapts it to
        // the current capital state.
        String layout = SharedPreferenceManager.INSTANCE
                .getLayout(SharedPreferenceManager.INSTANCE
                        .getLanguage());
        textKeyboard = getKeyboardForLayout(layout);
        if (textKeyboard == null) {
            FkLog.error("LRKeyboardController : updateTextKeyboard can not get the right layout.");
            textKeyboard = getQwertyKeyboard();
        }

    }

    public void releaseKeyboardView() {
        // Only drops the reference. The next showKeyboard inflates a fresh view.
        keyboardView = null;
    }

    public void setCapitalType(CapitalType type) {
        // Setting the current type again does nothing: there is no layout change and no handler
        // message.
        if (capitalType != type) {
            capitalType = type;

            // Holds the KeyboardLayout the view currently shows.
            KeyboardLayout keyboard = null;
            try {
                // With no view, the new type is still stored and the next resolved layout uses it,
                // but no message is sent.
                if (keyboardView == null)
                    return;
                keyboard = keyboardView.getKeyboard();
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            }
            if (keyboard != null) {
                switch (type) {
                    case CAPITAL_NONE:
                        keyboard.setShifted(false);
                        keyboard.setPopupEnabled(false);
                        // A true result means the keyboard has a custom next layout. The method
                        // then returns without sending the handler message.
                        if (switchLayoutIfNeeded(keyboard, false, false))
                            return;
                        break;
                    case CAPITAL_ONCE:
                        keyboard.setShifted(true);
                        keyboard.setPopupEnabled(false);
                        if (switchLayoutIfNeeded(keyboard, true, false))
                            return;
                        // no layout switch: continues with the caps lock handling
                    case CAPITAL_ALWAYS:
                        keyboard.setShifted(true);
                        keyboard.setPopupEnabled(true);
                        if (switchLayoutIfNeeded(keyboard, true, true))
                            return;
                        break;
                }
            }

            // Reached when no layout switch happened or no keyboard was found. Removing a pending
            // message 0 first keeps one queued message per change.
            handler.removeMessages(0);
            Message message = handler.obtainMessage(0);
            handler.sendMessage(message);

        }

    }

    /**
     * Swap states for shift key when tapped
     */
    public void toggleShift() {
        if (keyboardView != null) {
            KeyboardLayout currentKeyboard = keyboardView.getKeyboard();
            // Shift only toggles while the text keyboard is shown, so taps on the symbol or phone
            // layouts are ignored. From CAPITAL_ONCE or CAPITAL_ALWAYS, a tap returns to
            // CAPITAL_NONE.
            if (textKeyboard == currentKeyboard) {
                if (capitalType == CapitalType.CAPITAL_NONE) {
                    setCapitalType(CapitalType.CAPITAL_ONCE);
                } else {
                    setCapitalType(CapitalType.CAPITAL_NONE);
                }
            }
        }
    }

    /**
     * prepare the style for each key
     */
    public void ensureKeyboardStyle() {
        if (keyStyle == null)
            keyStyle = new PreviewStyle();

        // Applied on every call, unlike getKeyStyle, so each reload rereads the theme size, color
        // and font into the existing style.
        applyStyle(keyStyle);

    }

    // ///////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    // ////////////////////////// Start of Key Listener
    // //////////////////////////

    @Override
    public void onTextInput(String text) {
        // Forwarded only when an action callback is set. Otherwise the text is dropped.
        if (actionCallback != null) {
            actionCallback.onTextInput(text);
        }
    }

    @Override
    public void onKeyInput(String input, String additionalText, Point location) {

        // The three mode-switch inputs only swap layouts and are not forwarded. Every other input
        // goes to the activity.
        if (input.equals("oneTwoThree")) {
            // enter the number keyboard
            showKeyboard(getSymbolsNumKeyboard());
        } else if (input.equals("oneTwoThree1")) {
            showKeyboard(getSymbolsOtherKeyboard());
        } else if (input.equals("abc")) {
            // enter the text keyboard
            showTextKeyboard();
        } else {
            if (context != null && getCurrentKeyboardView().getKeyboard() != null) {

                // For a keyboard without labels, the additional text is passed as null, so the
                // activity receives only the input.
                if (!getCurrentKeyboardView().getKeyboard().hasLabels()) {
                    context.onKeyInput(input, null, location);
                } else {
                    context.onKeyInput(input, additionalText, location);
                }
            }
        }
    }

    @Override
    public void lockCaps() {
        // Goes through setCapitalType, so locking again while already locked does nothing.
        setCapitalType(CapitalType.CAPITAL_ALWAYS);
    }

    @Override
    public void switchShift() {
        toggleShift();
    }

    /**
     * Stores the keyboard's next layout and reloads the text keyboard when that
     * layout matches the requested case.
     *
     * @return true if the keyboard has a next layout to switch to
     */
    private boolean switchLayoutIfNeeded(KeyboardLayout keyboard, boolean shifted, boolean capsLocked) {
        if (keyboard != null) {
            // This is the keyboard's own layout name, and it becomes the stored layout for the
            // current language.
            String nextLayoutName = keyboard.getLayoutName();
            if (keyboard.hasCustomLayout() && !TextUtils.isEmpty(nextLayoutName) && context != null) {
                // && binds tighter than ||, so the stored layout is rewritten only when the name's
                // case matches the request, for example shifted with "US_Upper" or unshifted with
                // "US". A mismatch still returns true below, so setCapitalType skips its handler
                // message.
                if (shifted && nextLayoutName.endsWith("_Upper") || !shifted && !nextLayoutName.endsWith("_Upper")) {
                    // Saving the name first lets updateTextKeyboard read it back and rebuild the
                    // text keyboard before it is shown.
                    SharedPreferenceManager.INSTANCE.setLayout(SharedPreferenceManager.INSTANCE.getLanguage(), nextLayoutName);
                    updateTextKeyboard();
                    showTextKeyboard();
                }
                return true;
            }
        }
        return false;
    }

    // Return the drawable stateList for the input key
    // It is used to determine the normal and press states
    @Override
    public Drawable getKeyDrawable(KeyboardKey key) {
        // The space key gets a nine-patch drawable so its background can stretch. Other keys use
        // plain state lists, with the pressed icon first and the normal icon second.
        if (key.label.equals(" ")) {
            return DrawableManager.INSTANCE.createStateListNinePatchDrawable(key.getPressedIconName(), key.getNormalIconName());
        }
        return DrawableManager.INSTANCE.createStateListDrawable(key.getPressedIconName(), key.getNormalIconName());
    }

    /**
     * get current state of the key for current key
     */
    // Return the press stateDrawable for the input key
    // It is used to determine the special state of the key
    @Override
    public Drawable getKeyPressedDrawable(KeyboardKey key) {
        StateListDrawable stateDrawable = null;
        DrawableManager manager = DrawableManager.INSTANCE;

        // The shift icon pair depends on capital state: caps lock, shift once and off each pass a
        // different pressed and normal pair.
        if (key.label.equals("leftShift")) {
            if (isCapsLocked()) {// in cap lock
                stateDrawable = manager.createStateListDrawable("kb_btnimage_capslock", "kb_btnimage_capslocktap");
            } else if (isShiftOn()) {
                stateDrawable = manager.createStateListDrawable("kb_btnimage_capslock", "kb_btnimage_capslock_pressed");
            } else {
                stateDrawable = manager.createStateListDrawable("kb_btnimage_capslock_pressed", "kb_btnimage_capslock");
            }
        }else if(key.label.equals("delete")){
            stateDrawable = manager.createStateListDrawable("kb_btnimage_delete_pressed", "kb_btnimage_delete");
        }else if(key.label.equals("return")){
            // Only an input type exactly equal to TYPE_CLASS_TEXT shows the enter icon. Any other
            // value, including text with variation flags, shows the search icon.
            if(Constant.inputType == InputType.TYPE_CLASS_TEXT)
                stateDrawable = manager.createStateListDrawable("kb_btnimage_enter_pressed", "kb_btnimage_enter");
            else
                stateDrawable = manager.createStateListDrawable("kb_btnimage_search_pressed", "kb_btnimage_search");
        }else if(key.label.equals(" ")){
            stateDrawable = manager.createStateListDrawable("kb_btnimage_space_pressed", "kb_btnimage_space");
        }
        // Null for any label not listed above.
        return stateDrawable;
    }

    @Override
    public boolean isShiftOn() {
        return capitalType != CapitalType.CAPITAL_NONE;
    }

    public boolean isCapsLocked() {
        return capitalType == CapitalType.CAPITAL_ALWAYS;
    }

    /**
     * prepare the Previewstyle for the keystyler
     *
     * @return the keyStyle
     */
    @Override
    public PreviewStyle getKeyStyle() {
        // Applies theme values only when the style is first created here. Later calls return it
        // unchanged until ensureKeyboardStyle reapplies them.
        if (keyStyle == null) {
            keyStyle = new PreviewStyle();
            applyStyle(keyStyle);
        }
        return keyStyle;
    }

    private void applyStyle(PreviewStyle style) {
        // Size, colors and font are written into the given style in place, and the theme's font
        // offsets are scaled before use.
        PreviewStyler.applyPreviewSize(context, getPreviewTextSize(), style);
        PreviewStyler.applyPreviewColors(ThemeManager.INSTANCE.getColor("Text_Color_Key"), style);

        String fontFilePath = ThemePaths.getFontFilePath();
        int fontOffsetX = ThemeManager.INSTANCE.getInt("font_offset_x");
        int fontOffsetY = ThemeManager.INSTANCE.getInt("font_offset_y");


        PreviewStyler.applyPreviewFont(
                ThemeManager.INSTANCE.getInt("font_type"),
                ThemeManager.INSTANCE.getInt("font_style"),
                ThemeManager.INSTANCE.getString("font_family"),
                fontFilePath,
                ScaleUtils.scaleOffset(fontOffsetX),
                ScaleUtils.scaleOffset(fontOffsetY),
                style
        );
    }

    public int getPreviewTextSize() {
        int previewTextSize = ScaleUtils.scaleTextSize(ThemeManager.INSTANCE.getInt("text_size"));
        int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.preview_text_size);
        // The theme size wins when it scales to a positive value. Zero or a negative value falls
        // back to the preview_text_size dimension.
        return previewTextSize > 0 ? previewTextSize : defaultSize;
    }
}

/*
 * Parses a keyboard XML resource into KeyboardKey objects laid out row by row, taking
 * keyboard-wide sizes from the LRKeyboard tag and noting the delete, space and up to two shift
 * keys as they are created. The constructor then checks whether the "_Upper" counterpart of the
 * stored layout for the current language exists among the theme's xml resources, flags whether any
 * key carries a secondary label, and marks listed Indic keyboards as split. Later calls toggle the
 * shift keys' checkable flag, swap display labels for Arabic, and look keys up by display label.
 * Static helpers test Indic vowel labels and upper-layout resources.
 */
package com.prilanor.privirel.keylayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.SharedPreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyboardLayout {

    private static final String TAG = "LRKeyboard";
    /**
     * Keyboard XML ids for which isSplit reports true.
     */
    private static final List<Integer> indicKeyboardIds;
    /**
     * isIndicVowel matches labels against this list by exact string equality.
     */
    private static final List<String> indicVowels;
    /**
     * Keys in XML document order; positions accumulate in the same order.
     */
    private List<KeyboardKey> keys;
    /**
     * Receives the delete and leftShift keys from registerKey.
     */
    private List<KeyboardKey> specialKeys;
    /**
     * keyboardHeight from the LRKeyboard tag, rounded, 100 px when absent; rowHeight is a fraction
     * of it.
     */
    private float keyHeight;
    private float screenWidth;
    private float rowHeight;
    private float keyWidth;
    private int rowCount;
    private String layoutName;

    private boolean shifted;
    private boolean isSplit;
    private boolean hasLabels;
    private boolean hasCustomLayout;

    private int keyboardXmlId;
    private boolean compact;
    private boolean hasSymbols;
    private KeyboardKey deleteKey;
    private KeyboardKey spaceKey;
    private boolean popupEnabled;
    /**
     * Two slots filled in order by registerKey; a third leftShift key goes only into specialKeys.
     */
    private KeyboardKey[] shiftKeys = {null, null};
    private Context context;

    static {

        indicKeyboardIds = new ArrayList<Integer>();
        indicKeyboardIds.add(R.xml.keyboard_tamil);
        indicKeyboardIds.add(R.xml.keyboard_telugu);
        indicKeyboardIds.add(R.xml.keyboard_kannada);
        indicKeyboardIds.add(R.xml.keyboard_gujarati);
        indicKeyboardIds.add(R.xml.keyboard_gujarati_upper);

        indicVowels = new ArrayList<String>();

        indicVowels.add("ऋ");
        indicVowels.add("\u090a\u0901");
        indicVowels.add("ஔ");
        indicVowels.add("ௌ");
        indicVowels.add("ஊ");
        indicVowels.add("\u0ba3");
        indicVowels.add("ఋ");
        indicVowels.add("\u0bca");
        indicVowels.add("ೋ");
    }

    /**
     * updateLabelFlag reads the keys, so parsing must come first. Parse errors are only logged
     * inside parseRows, so construction still finishes with whatever keys were read.
     */
    public KeyboardLayout(Context context, int LRKeyboardId, boolean compact, boolean hasSymbols) {

        this.context = context;
        this.compact = compact;
        this.hasSymbols = hasSymbols;

        keys = new ArrayList<KeyboardKey>();
        specialKeys = new ArrayList<KeyboardKey>();
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(LRKeyboardId);

        parseRows(context, parser);
        parser.close();

        // The custom-layout flag comes from the stored layout name with its _Upper suffix toggled;
        // see resolveLayout.
        String defaultLayoutName = SharedPreferenceManager.INSTANCE.getLayout(SharedPreferenceManager.INSTANCE.getLanguage());
        hasCustomLayout = resolveLayout(defaultLayoutName);

        updateLabelFlag();
        isSplit = indicKeyboardIds.contains(LRKeyboardId);

        keyboardXmlId = LRKeyboardId;
    }

    public KeyboardLayout(Context context, int LRKeyboardId) {
        this(context, LRKeyboardId, false, false);
    }

    public int getKeyboardXmlId() {
        return this.keyboardXmlId;
    }

    /**
     * Arabic swaps in Arabic display labels for five labels; any other language writes the plain
     * labels back, so a later call after a language change reverts them. Keys with other labels
     * keep their display label.
     */
    public void localizeLabels() {
        if (SharedPreferenceManager.INSTANCE.getLanguage().equals("Arabic")) {
            for (KeyboardKey key : keys) {
                if (key != null) {
                    if (key.label.equals("abc")) {
                        key.displayLabel = "\u0627\u0628 \u062c";
                    } else if (key.label.equals("oneTwoThree")) {
                        key.displayLabel = "٣٢١";
                    } else if (key.label.equals("?")) {
                        key.displayLabel = "؟";
                    } else if (key.label.equals(";")) {
                        key.displayLabel = "؛";
                    } else if (key.label.equals(",")) {
                        key.displayLabel = "،";
                    }
                }
            }
        } else {
            for (KeyboardKey key : keys) {
                if (key != null && key.label.equals("abc")) {
                    key.displayLabel = "abc";
                } else if (key != null && key.label.equals("oneTwoThree")) {
                    key.displayLabel = "123";
                } else if (key != null && key.label.equals("?")) {
                    key.displayLabel = "?";
                } else if (key != null && key.label.equals(";")) {
                    key.displayLabel = ";";
                } else if (key != null && key.label.equals(",")) {
                    key.displayLabel = ",";
                }
            }
        }
    }

    /**
     * Math.round is applied to each value. rowHeight is a fraction of keyHeight, e.g. 25% of 800
     * gives 200; defaultKeyWidth is a fraction of screen width, e.g. 10%p of 1080 gives 108; each
     * falls back to 100 when missing.
     */
    private void parseAttributes(Resources res, XmlResourceParser parser) {
        TypedArray lrKeyboardAttrs = res.obtainAttributes(Xml.asAttributeSet(parser), com.privirel.theme.minecube.R.styleable.LRKeyboard);
        keyHeight = Math.round(lrKeyboardAttrs.getDimension(com.privirel.theme.minecube.R.styleable.LRKeyboard_keyboardHeight, 100));
        // Screen width comes from the display metrics, not the XML.
        screenWidth = res.getDisplayMetrics().widthPixels;
        rowHeight = Math.round(lrKeyboardAttrs.getFraction(com.privirel.theme.minecube.R.styleable.LRKeyboard_rowHeight, (int)keyHeight, (int)keyHeight, 100));
        keyWidth = Math.round(lrKeyboardAttrs.getFraction(com.privirel.theme.minecube.R.styleable.LRKeyboard_defaultKeyWidth, (int)screenWidth, (int)screenWidth, 100));
        lrKeyboardAttrs.recycle();
    }

    /**
     * Walks the XML once: a Row start resets x, each LRKey is built at the current x and y, a key
     * end tag advances x by that key's width, and a Row end marks the last key with 2, adds
     * rowHeight to y and counts the row. The LRKeyboard tag must come before any key, since
     * createKey reads keyWidth and rowHeight set there and they are 0 until then.
     */
    private void parseRows(Context context, XmlResourceParser parser) {

        int eventType;
        boolean inRow = false;
        boolean inKey = false;
        boolean startOfRow = false;
        KeyboardKey key = null;
        rowCount = 0;
        float x = 0;
        float y = 0;

        Resources res = context.getResources();
        try {
            while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {
                    String tagName = parser.getName();

                    if ("Row".equals(tagName)) {
                        inRow = true;
                        startOfRow = true;
                        x = 0;
                    } else if ("LRKey".equals(tagName)) {
                        inKey = true;
                        key = createKey(res, x, y, keyWidth, rowHeight, screenWidth, parser);

                        if (startOfRow) {
                            key.rowPosition = 1;
                            startOfRow = false;
                        }

                        keys.add(key);
                    } else if ("LRKeyboard".equals(tagName)) {
                        parseAttributes(res, parser);
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    // Any end tag seen before the first key stops parsing, e.g. an empty Row ahead
                    // of all keys leaves the list empty.
                    if (key == null) {
                        break;
                    }

                    // Checking inKey first makes a key's end tag close the key, so the next end
                    // tag closes the row.
                    if (inKey) {
                        inKey = false;
                        x += key.width;
                    } else if (inRow) {
                        inRow = false;
                        // key still holds the last key created, so it is the row's last key.
                        key.rowPosition = 2;
                        y += rowHeight;
                        rowCount++;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop; keys and rows read so far are kept.
            Log.e(TAG, "Parse error:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Registers special keys before parseRows adds the key to the list.
     */
    protected KeyboardKey createKey(Resources res, float x, float y, float keyW, float rowH, float screenW, XmlResourceParser parser) {

        KeyboardKey key = new KeyboardKey(res, x, y, keyW, rowH, screenW, parser);
        registerKey(key);
        return key;
    }

    /**
     * Matched on the raw label, so a later delete or space key replaces the earlier one.
     */
    private void registerKey(KeyboardKey softkey) {
        if (softkey.label.equals("delete")) {
            this.deleteKey = softkey;
            this.specialKeys.add(softkey);
        } else if (softkey.label.equals("leftShift")) {
            for (int i = 0; i < shiftKeys.length; i++) {
                if (this.shiftKeys[i] == null) {
                    this.shiftKeys[i] = softkey;
                    break;
                }
            }
            this.specialKeys.add(softkey);
        } else if (softkey.label.equals(" ")) {
            this.spaceKey = softkey;
        }
    }

    public List<KeyboardKey> getKeys() {
        return keys;
    }

    /**
     * Builds a new array on every call.
     */
    public KeyboardKey[] getKeyArray() {
        return keys != null ? keys.toArray(new KeyboardKey[keys.size()]) : null;
    }

    public float getKeyHeight() {
        return this.keyHeight;
    }

    public float getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * checkable is written on every call, but the result is true only when the shifted flag
     * changes: setShifted(true) twice returns true, then false.
     */
    public boolean setShifted(boolean isOn) {
        boolean isStateChanged = false;
        for (KeyboardKey key : shiftKeys) {
            if (key != null) key.checkable = isOn;
        }
        if (this.shifted != isOn) {
            isStateChanged = true;
            this.shifted = isOn;
        }

        return isStateChanged;
    }

    public void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    public KeyboardKey getDeleteKey() {
        return this.deleteKey;
    }

    public int getRowCount() {
        return rowCount;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    public float getKeyWidth() {
        return keyWidth;
    }

    public boolean hasCustomLayout() {
        return this.hasCustomLayout;
    }

    /**
     * null unless the upper-variant resource was found.
     */
    public String getLayoutName() {
        if (!this.hasCustomLayout) {
            return null;
        }
        return this.layoutName;
    }

    public boolean hasLabels() {
        return this.hasLabels;
    }

    public boolean isSplit() {
        return this.isSplit;
    }

    /**
     * Matches displayLabel, not label, and returns the first match in key order; null for an empty
     * label or no match.
     */
    public KeyboardKey findKeyByLabel(String label) {
        if (keys == null || TextUtils.isEmpty(label)) {
            return null;
        }

        KeyboardKey targetKey = null;
        Iterator<KeyboardKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            KeyboardKey key = iterator.next();
            if (!label.equals(key.displayLabel)) continue;
            targetKey = key;
            break;
        }
        return targetKey;
    }

    public static boolean isIndicVowel(String label) {
        return indicVowels.contains(label);
    }

    /**
     * True as soon as any key has a non-empty secondaryLabel.
     */
    private void updateLabelFlag() {
        if (keys == null) {
            this.hasLabels = false;
            return;
        }
        Iterator<KeyboardKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            KeyboardKey key = iterator.next();
            if (TextUtils.isEmpty(key.secondaryLabel)) continue;
            this.hasLabels = true;
            return;
        }
        this.hasLabels = false;
    }

    /**
     * E.g. a stored name "Qwerty" makes layoutName "Qwerty_Upper" and looks for
     * keyboard_qwerty_upper; a null or empty name gives null, which no field name equals, so the
     * result is false.
     */
    private boolean resolveLayout(String baseName) {
        this.layoutName = toggleUpperSuffix(baseName);

        return hasLayoutResource(this.layoutName != null ? new StringBuilder("keyboard_").append(this.layoutName).toString().toLowerCase() : null);
    }

    // Looks the layout up by field name among the theme's xml resources
    private static boolean hasLayoutResource(String resourceName) {
        boolean hasResource = false;
        // Reflects over the theme's generated R.xml class; the match is exact and case-sensitive.
        Field[] fields = com.privirel.theme.minecube.R.xml.class.getDeclaredFields();
        int i = fields.length;
        for (int j = 0; j < i; j++) {
            Field field = fields[j];
            field.setAccessible(true);
            if (field.getName().equals(resourceName)) {
                hasResource = true;
                break;
            }
        }
        return hasResource;
    }

    /**
     * "Qwerty_Upper" gives "Qwerty", "Qwerty" gives "Qwerty_Upper", null or empty gives null;
     * indexOf cuts at the first occurrence, so "A_Upper_Upper" gives "A".
     */
    public static String toggleUpperSuffix(String baseName) {
        String name = null;
        if (TextUtils.isEmpty(baseName)) {
            name = null;
        } else if (baseName.endsWith("_Upper")) {
            name = baseName.substring(0, baseName.indexOf("_Upper"));
        } else {
            name = baseName + "_Upper";
        }
        return name;
    }

    /**
     * Same lookup as resolveLayout, without storing the name.
     */
    public static boolean hasUpperLayout(String baseName) {
        String resourceName = toggleUpperSuffix(baseName);

        return hasLayoutResource(resourceName != null ? new StringBuilder("keyboard_").append(resourceName).toString().toLowerCase() : null);
    }
}

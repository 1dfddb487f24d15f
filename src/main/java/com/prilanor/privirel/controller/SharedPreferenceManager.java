/*
 * Typed wrapper around one private SharedPreferences file that holds keyboard settings, theme
 * choices, flags and counters. init must be called before any accessor, because every getter and
 * setter dereferences the preferences object, which stays null until then. On first opening it
 * marks the tutorial flag while FIRST_RUN is still unset, and it writes a random serial number
 * once. Per-theme and per-keyboard values are stored under keys built by joining a fixed prefix
 * with the given name.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;

import java.util.Random;

public enum SharedPreferenceManager {
    INSTANCE;

    /**
     * These strings are the names under which values are persisted. Renaming any of them makes
     * values already saved under the old name unreachable.
     */
    public static final String PREFERENCE_NAME = "com.privirel.theme.utils.SettingUtils";
    private static final String NEED_ENGINE_KEY = "gjqwp jxmijcnpcqwmxqwcxwqzqwerxz";
    private static final String EMOJI_STYLE = "Vnwerni239DFHsdhf239sdu(**(g2";
    private static final String HAS_GONE_THROUGH_TUTORIAL = "AGINVPQW5U-5#askgjpewi825*";
    private static final String SERIAL_NUMBER = "dvdnw34436vndfgjfegb^#bvrbewv";
    private static final String SAVED_CURRENT_SWIPE_MODE = "jklhklriterkopocxjb'gpivn aihfalkgh aldksfhkjghasdkjbakdgh";
    private static final String SAVED_FONT_NAME = "laknsfio;awehro;iq2uh490u243roqirwnfqy2345";
    private static final String IS_SWIPE_MODE_NEED_SHOW = "1i3u2g4ltjbehp89uyp0oihbksd qorhp439o y  02349u olk";
    private static final String CRASH_WITH_SHOUT_OUT = "trtr565469ghgfdsew@@sd^LKOJ";
    private static final String THEME = "d2_sy86vi#oji_0ncpx&syCjkj_dn*vd87v";
    private static final String FONT_CODE = "weyru9e8wy#fuortiur54ti888roeiut*oeurt";
    private static final String FIRST_RUN = "HTURE#DFHSU8u9wehrfdh*&*(&(**(j";
    private static final String LANGUAGE_SETTING = "jhuguiorequi&Y*Yhiufhdhierut&&";
    private static final String VIBRATION_LEVEL = "uicdhub$#545^&ef3vzcJKS^%*)(*&^%$#";
    private static final String VOLUME = "hoasdnlndwkvhbsljkAJDBJDKJKDJFDUE873k;";
    private static final String SWIPE_EFFECT_ENABLE = "745ybvbnOhg43ihvuhvjsUHUI&*(&%*&^g425";
    private static final String IS_SELECT_KEYBOARD = "dsfj#UIRH(FWHHFISsdfsg4FHDS9329rwhf";
    private static final String HAS_SHOW_FONT_TIP = "sdvsdfbUYWFEHBVHBUDsbv293sDB*47uiwvB";
    private static final String HAS_SHOW_EMOJI_TIP = "DSFRJWFHIDSVSHDGsdifgw7#*47uiwvB";
    private static final String SWIPE_ENABLE = "HOIHOhoihjofiHIUHUI&*(&(%&%*&^OI";
    private static final String LAYOUT = "LAYOUT";

    /**
     * These are the values expected by setNeedEngine. getNeedEngine returns -1 when neither has
     * ever been stored.
     */
    public static final int NEED_ENGINE = 0;
    public static final int NO_ENGINE = 1;

    /**
     * Per-theme keys are the prefix joined with the theme name. For example, theme "neon" stores
     * its swipe file under "SWIPE_neon" and its background effect under "BGFX_neon".
     */
    private static final String SWIPE_PREFIX = "SWIPE_";
    private static final String BGFX_PREFIX = "BGFX_";

    private Context mContext;
    private SharedPreferences sharedPreferences = null;

    /**
     * Calling this again with another context updates mContext, but keeps the preferences file
     * opened by the first call.
     */
    public void init(Context context) {
        mContext = context;
        initPreferencesObject();
    }

    private void initPreferencesObject() {
        if (sharedPreferences == null) {
            sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // This must run after sharedPreferences is assigned above, because getFirstRun reads
            // it. While FIRST_RUN has never been set to false, every first opening writes true to
            // the tutorial key.
            if (SharedPreferenceManager.INSTANCE.getFirstRun()) {
                SharedPreferenceManager.INSTANCE.setNeedGoThroughTutorial(true);
            }
            initSerialNumber();
        }
    }

    private void initSerialNumber() {
        // The serial is created only when absent. It is a random long stored as a decimal string,
        // which can be negative, for example "-4721".
        if (!sharedPreferences.contains(SERIAL_NUMBER)) {
            Random random = new Random();
            long serial = random.nextLong();
            sharedPreferences.edit().putString(SERIAL_NUMBER, "" + serial).apply();
        }
    }

    public void setSwipe(String themeName, String swipeFileName) {
        sharedPreferences .edit().putString(SWIPE_PREFIX + themeName, swipeFileName).apply();
    }

    public String getSwipeByTheme(String themeName) {
        // Returns "" when no file has been chosen for the theme. SwipeManager treats that as "use
        // default trails".
        return sharedPreferences.getString(SWIPE_PREFIX + themeName, "");
    }

    public void setBgFx(String themeName, String bgFxFileName) {
        sharedPreferences .edit().putString(BGFX_PREFIX + themeName, bgFxFileName).apply();
    }

    public String getBgFxByTheme(String themeName) {
        return sharedPreferences.getString(BGFX_PREFIX + themeName, "");
    }

    public void setTheme(String theme) {
        sharedPreferences .edit().putString(THEME, theme).apply();
    }

    public String getTheme() {
        // The default is whatever Constant.themeName holds at call time. That value is set by
        // ThemeManager from the package name.
        return sharedPreferences.getString(THEME, Constant.themeName);
    }

    public void setFontCode(int code) {
        sharedPreferences .edit().putInt(FONT_CODE, code).apply();
    }

    public int getFontCode() {
        // Returns -1 when no font code has been saved.
        return sharedPreferences.getInt(FONT_CODE, -1);
    }

    public String getLanguage() {
        // The default is looked up by LanguageManager as a directory name, so it only resolves if
        // the catalogue has an entry with that dirName.
        return sharedPreferences.getString(LANGUAGE_SETTING, "English(US)");

    }

    public void setLanguage(String value) {
        sharedPreferences.edit().putString(LANGUAGE_SETTING, value).apply();
    }

    public boolean getFirstRun() {
        return sharedPreferences.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        sharedPreferences.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }

    public void setNeedGoThroughTutorial(boolean bool) {
        // Writes the given flag under HAS_GONE_THROUGH_TUTORIAL. No getter for this key exists in
        // this class.
        sharedPreferences.edit().putBoolean(HAS_GONE_THROUGH_TUTORIAL, bool).apply();
    }

    public int getVibrationLevel() {
        // Returns 0 when the vibration level was never stored; the volume below defaults to 5.
        return sharedPreferences.getInt(VIBRATION_LEVEL, 0);
    }

    public int getVolume() {
        return sharedPreferences.getInt(VOLUME, 5);
    }

    public boolean hasShowFontTip() {
        return sharedPreferences.getBoolean(HAS_SHOW_FONT_TIP, false);
    }

    public void setHasShowEmojiTip() {
        sharedPreferences.edit().putBoolean(HAS_SHOW_EMOJI_TIP, true).apply();
    }

    public boolean hasShowEmojiTip() {
        return sharedPreferences.getBoolean(HAS_SHOW_EMOJI_TIP, false);
    }

    /**
     * The default comes from the first layout of the current language. Any exception, such as
     * LanguageManager not being initialised, no current language, or an empty layout list, falls
     * back to "QWERTY". A stored value under "LAYOUT" plus the keyboard name, with no separator,
     * always wins over the default.
     */
    public String getLayout(String keyboardName) {
        String defaultValue;
        try {
            defaultValue = LanguageManager.getInstance().getCurrentLanguage().getLayouts().get(0);
        } catch (Exception e) {
            FkLog.debug("e: " + e.getLocalizedMessage());
            defaultValue = "QWERTY";
        }

        return sharedPreferences.getString(LAYOUT + keyboardName,
                defaultValue);
    }

    public void setLayout(String keyboardName, String layout) {
        sharedPreferences.edit().putString(LAYOUT + keyboardName, layout).apply();
    }

    public boolean getSwipeEnable() {

        return true;
    }

    public int getNeedEngine() {
        return sharedPreferences.getInt(NEED_ENGINE_KEY, -1);
    }

    public void setNeedEngine(int needEngine) {
        sharedPreferences.edit().putInt(NEED_ENGINE_KEY, needEngine).apply();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        sharedPreferences.edit().putBoolean(SWIPE_ENABLE, swipeEnable).apply();
    }

    public boolean getSwipeEffectEnable() {
        return sharedPreferences.getBoolean(SWIPE_EFFECT_ENABLE, true);
    }

    /**
     * The count is strictly greater than one: after one recorded crash this returns false, and
     * after two it returns true.
     */
    public boolean hasCrashTwiceWithShoutOut() {
        int crashTimes = sharedPreferences.getInt(CRASH_WITH_SHOUT_OUT, 0);
        if (crashTimes > 1)
            return true;
        return false;
    }

    /**
     * Read-modify-write of the counter. apply() saves the new value asynchronously, but later
     * reads in this process already see it.
     */
    public void crashWithShoutOut() {
        sharedPreferences.edit().putInt(CRASH_WITH_SHOUT_OUT,
                sharedPreferences.getInt(CRASH_WITH_SHOUT_OUT, 0) + 1).apply();
    }

    public int getEmojiStyle() {
        return sharedPreferences.getInt(EMOJI_STYLE, 1);
    }

    /**
     * Generic string accessors for caller-chosen keys. A missing key reads as "". Keys share the
     * same file as the named settings above.
     */
    public String getValue(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void setCustomizeEffect(String path) {
        // The literal keys used in this group are not among the constants above, so they must be
        // spelled identically wherever else they are read.
        sharedPreferences.edit().putString("CustomizeEffect", path).apply();
    }

    public int getCustomizeEffectTintColor() {
        return sharedPreferences.getInt("CustomizeEffectTintColor", 0);
    }

    public void setCustomizeSound(String path) {
        sharedPreferences.edit().putString("CustomizeEffectSound", path).apply();
    }

    public void setSavedCurrentSwipeMode(boolean savedCurrentSwipeMode) {
        sharedPreferences.edit().putBoolean(SAVED_CURRENT_SWIPE_MODE, savedCurrentSwipeMode).apply();
    }

    public boolean getSavedCurrentSwipeMode() {
        // Both swipe-mode flags default to true when never stored.
        return sharedPreferences.getBoolean(SAVED_CURRENT_SWIPE_MODE, true);
    }

    public void setIsSwipeModeNeedShow(boolean isSwipeModeNeedShow) {
        sharedPreferences.edit().putBoolean(IS_SWIPE_MODE_NEED_SHOW, isSwipeModeNeedShow).apply();
    }

    public boolean getIsSwipeModeNeedShow() {
        return sharedPreferences.getBoolean(IS_SWIPE_MODE_NEED_SHOW, true);
    }

    public boolean isSelectKeyboard() {
        // Defaults to true until setSelectKeyboard stores a value.
        return sharedPreferences.getBoolean(IS_SELECT_KEYBOARD, true);
    }

    public void setSelectKeyboard(boolean isSelectKeyboard) {
        sharedPreferences.edit().putBoolean(IS_SELECT_KEYBOARD, isSelectKeyboard).apply();
    }

    public void setSavedFontName(String savedFontName) {
        sharedPreferences.edit().putString(SAVED_FONT_NAME, savedFontName).apply();
    }

    public String getSavedFontName() {
        return sharedPreferences.getString(SAVED_FONT_NAME, "");
    }

    /**
     * The caller supplies the default, which is returned only when the key is absent.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBooleanValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}

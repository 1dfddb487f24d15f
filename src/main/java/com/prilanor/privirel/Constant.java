package com.prilanor.privirel;

import android.text.InputType;

/**
 * Shared app state and constants. Paths, theme name and screen metrics are only defaults here;
 * ThemeManager, DBManager and the application start-up write the real values.
 */
public class Constant {

    /**
     * Id of this theme in the host keyboard's "openofficialtheme" link.
     */
    public static final String THEME_ID = "com.emoji.keyboard.privirel.blackcastle";

    /**
     * Folder under assets/data/ holding swipe.p and the images it names.
     */
    public static final String SWIPE_EFFECT_DIR = "swipe";

    /**
     * ARGB tint of the swipe particles; the alpha must not be 0.
     */
    public static final int SWIPE_COLOR = 0xFF40C4FF;

    /**
     * Folder name of a theme variant under the theme dir, used until setVariantName is called.
     */
    public static final String DEFAULT_VARIANT_NAME = "default";

    /**
     * Storage root, "<external>/PriviRel/", and the theme and preview folders below it.
     */
    public static String rootDir;
    public static String themeDir;
    public static String previewDir;

    /**
     * Folder of the database copies, rootDir + "db/".
     */
    public static String dbDir;

    /**
     * Last segment of the package name, e.g. "blackcastle".
     */
    public static String themeName;

    /**
     * Portrait theme folder with a trailing separator; every theme image path starts with it.
     */
    public static String portraitDir;
    public static String portraitPlistPath;

    /**
     * A variant theme that is not dark is read from the bundled assets instead of storage.
     */
    public static boolean isVariantTheme;
    public static boolean isDarkTheme;

    /**
     * Keyboard height and screen width in px, screen width in dp and suggestion bar height in px.
     */
    public static float keyboardHeight;
    /**
     * Set at start-up to the shorter display side, so it is the portrait width even when the app
     * starts in landscape.
     */
    public static float screenWidth;
    public static float screenWidthDp;
    public static float candidateBarHeight;

    /**
     * Portrait screen width and height in px, and the portrait keyboard band height.
     */
    public static float portraitScreenWidth;
    /**
     * The longer display side, set at start-up next to portraitScreenWidth.
     */
    public static float portraitScreenHeight;
    public static float portraitKeyboardHeight;

    /**
     * The keyboard's top on the screen in px, subtracted from the popup key grid's 3 px top-row
     * threshold.
     */
    public static float keyboardTop;

    /**
     * Display density handed to the swipe trails; 1 is the mdpi value.
     */
    public static float density = 1f;

    /**
     * Colour sampled from the keyboard background.
     */
    public static int keyboardBackground;

    /**
     * 2 labels the enter key "search"; anything else labels it "return".
     */
    public static int enterKeyType;

    /**
     * Input class of the edited field; plain text shows the enter icon, anything else the search
     * icon.
     */
    public static int inputType = InputType.TYPE_CLASS_TEXT;

    /**
     * Name of this theme app reported with the analytics events.
     */
    public static String currentSlaveName;

    /**
     * Emoji panel tabs; the names are the Category values of the emoji database, HISTORY being
     * the recently used list that is not in it.
     */
    public enum EmojiCategory {
        HISTORY("history"),
        PEOPLE("people"),
        NATURE("nature"),
        /**
         * Plural here but singular in ArtCategory.SYMBOL; each string must match its own
         * database's Category value exactly.
         */
        SYMBOL("symbols"),
        OBJECT("objects"),
        PLACE("places"),
        KAOMOJI("kaomoji");

        /**
         * Kept apart from Enum.name(), which would give the upper-case constant name, "PEOPLE"
         * instead of "people".
         */
        private final String name;

        EmojiCategory(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Emoji art panel tabs; the names are the Category values of the emoji art database, HISTORY
     * being the recently used list that is not in it.
     */
    public enum ArtCategory {
        HISTORY("history"),
        GREETING("greeting"),
        MOOD("mood"),
        LOVE("love"),
        CELEBRATION("celebration"),
        DAILYLIFE("dailylife"),
        /**
         * Singular "symbol", unlike EmojiCategory.SYMBOL's "symbols".
         */
        SYMBOL("symbol");

        /**
         * As in EmojiCategory, getName and not name() gives the database value.
         */
        private final String name;

        ArtCategory(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

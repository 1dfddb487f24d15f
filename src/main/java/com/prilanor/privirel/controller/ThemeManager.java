/*
 * Sets up theme storage paths and loads the active theme's property file, then answers lookups of
 * colours, booleans, ints and strings from it. init first fills the shared Constant paths and
 * theme name, copies a preview image in the background, points at the portrait property file, and
 * loads it before the drawable cache is refreshed. Loaded properties are kept twice: as a
 * Properties object for getColor and getBoolean, and as a string map for getDictValue, getInt and
 * getString. Only the Properties path reloads itself lazily when nothing has been loaded.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import bolts.Task;

import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.utils.ColorUtils;
import com.prilanor.privirel.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

public enum ThemeManager {
    INSTANCE;

    private Context mContext;
    private int mCurrentOrientation;

    private Properties plistMap = null;
    private Map<String, String> dictData;


    /**
     * The order matters: initPath sets Constant.themeName and the ThemePaths theme name, which
     * initThemeData needs to resolve the property file path, and the property file has to be
     * parsed before the drawable cache is rebuilt.
     */
    public void init(Context context) {
        mContext = context;
        initPath(context);
        initThemeData();
        initPlistResource();
        DrawableManager.INSTANCE.refreshDrawableCache();
    }

    /**
     * 这个方法将配置文件加载回来
     * @param context
     */
    public void initWithoutRefresh(Context context) {
        // Reuses Constant.portraitPlistPath from an earlier init, so it only finds the file if
        // init has already run in this process.
        mContext = context;
        initPlistResource();
    }

    private void initPath(Context context) {

        Constant.rootDir = Environment.getExternalStorageDirectory().getPath() + "/PriviRel/";
        Constant.themeDir = Constant.rootDir + "theme" + File.separator;
        Constant.previewDir = Constant.themeDir + "preview" + File.separator;

        File themePathFile = new File(Constant.themeDir);
        if (!themePathFile.exists()) {
            themePathFile.mkdirs();
        }
        File previewPathFile = new File(Constant.previewDir);
        if (!previewPathFile.exists()) {
            previewPathFile.mkdirs();
        }
        StreamUtils.createDirectory(Constant.themeDir);

        // The theme name is the last dot-separated segment of the package name. For example,
        // "com.prilanor.privirel" gives "privirel".
        String packageName = context.getPackageName();
        if (packageName != null) {
            int index = packageName.lastIndexOf(".");
            if (index != -1) {
                packageName = packageName.substring(index + 1);
            }
        }
        Constant.themeName = packageName;
        ThemePaths.setThemeName(Constant.themeName);
        // copies the bundled preview image into the preview folder if it is not there yet
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // The copy happens on a background thread, so the preview may not exist yet when
                // init returns. A failed copy is ignored.
                String themeItemPath = Constant.previewDir + Constant.themeName + ".png";
                StreamUtils.createDirectory(Constant.previewDir);
                File themeItemPng = new File(themeItemPath);
                if (!themeItemPng.exists()) {
                    try {
                        StreamUtils.copyToFile(context.getAssets().open("theme_preview.jpg"), themeItemPng);
                    } catch (IOException e) {
                    }
                }
                return null;
            }
        });
    }

    /**
     * The root, theme and preview paths are set again here, so this step does not depend on
     * initPath having set them.
     */
    private void initThemeData() {
        Constant.rootDir = Environment.getExternalStorageDirectory().getPath() + "/PriviRel/";
        Constant.themeDir = Constant.rootDir + "theme" + File.separator;
        Constant.previewDir = Constant.themeDir + "preview" + File.separator;
        Constant.isVariantTheme = false;
        Constant.isDarkTheme = false;

        Constant.portraitDir = ThemePaths.getPortraitDir() + File.separator;
        Constant.portraitPlistPath = ThemePaths.getPortraitPlistPath();
    }

    private void initPlistResource() {
        String portMainPlistFile = Constant.portraitPlistPath;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(portMainPlistFile));
            // If the file cannot be opened, both maps keep their previous values, or stay null on
            // first load.
            parsePlist(inputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    private void parsePlist(InputStream inputStream) {
        try {
            // Both maps are replaced before loading. If the XML fails to parse, they stay empty or
            // partly filled, and the failure is only logged.
            dictData = new HashMap<>();
            plistMap = new Properties();
            plistMap.loadFromXML(inputStream);
            // Properties keys are typed as Object, so the key set is cast to strings; loadFromXML
            // only produces string keys.
            Set<String> set = (Set<String>) (Set) plistMap.keySet();
            for (String key : set) {
                String value = plistMap.getProperty(key);
                dictData.put(key, value);
            }
        } catch (Exception exception) {
            FkLog.info(exception.getLocalizedMessage());
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns "" only when nothing was ever parsed. A key missing from a loaded file returns null.
     */
    public String getDictValue(String key) {
        if (dictData == null) {
            return "";
        }
        return dictData.get(key);
    }

    /**
     * If the key is missing, the result is white. If the key is present but empty, does not start
     * with "#", or fails to parse, the result is transparent. For example, "#FF0000" is parsed,
     * while "red" gives Color.TRANSPARENT.
     */
    public int getColor(String key) {
        int result = Color.WHITE;
        if (plistMap == null) {
            try {
                String portMainPlistFile = Constant.portraitPlistPath;
                plistMap = new Properties();
                plistMap.loadFromXML(new FileInputStream(new File(portMainPlistFile)));
            } catch (Exception exception) {
                FkLog.debug(exception.getLocalizedMessage());
                return result;
            }
        }
        String color = plistMap.getProperty(key);
        if (color == null) return result;
        result = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {

            try {
                result = ColorUtils.parseColor(color);
            } catch (IllegalArgumentException e) {
                FkLog.debug("incorrect color :" + e);
            }
        }
        return result;
    }

    public String getBgEffectName() {
        return SharedPreferenceManager.INSTANCE.getBgFxByTheme(Constant.themeName);
    }

    /**
     * @return whether the given key is set to the string "true", otherwise
     * returns false
     */
    public boolean getBoolean(String key) {
        // Only the exact lowercase string "true" counts; "TRUE", "1" or a missing key all give
        // false.
        boolean result = false;
        if (plistMap == null) {
            try {
                String portMainPlistFile = Constant.portraitPlistPath;
                plistMap = new Properties();
                plistMap.loadFromXML(new FileInputStream(new File(portMainPlistFile)));
            } catch (Exception exception) {
                FkLog.debug(exception.getLocalizedMessage());
                return result;
            }
        }
        String trueFalse = plistMap.getProperty(key);
        if (trueFalse != null && "true".equals(trueFalse)) {
            result = true;
        }
        return result;
    }

    /**
     * @return the int value of the given key in the theme property file, if
     * none exists, returns 0
     */
    public int getInt(String key) {
        // Reads the string map, not plistMap, so there is no lazy reload. For example, "12" gives
        // 12, a missing key gives 0, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        String value = getDictValue(key);
        return !TextUtils.isEmpty(value) ? Integer.valueOf(value) : 0;
    }

    /**
     * @return the String value of the given key in the theme property file, if
     * none exists, returns {@code null}
     */
    public String getString(String key) {
        // Both empty and missing values come back as null, so callers cannot tell the two apart.
        String value = getDictValue(key);
        return TextUtils.isEmpty(value) ? null : value;
    }
}

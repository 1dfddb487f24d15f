/*
 * Restyles typed text by per-character substitution, using mappings stored in fonts.sqlite.
 * getFonts lists the enabled fonts; setFont and restoreFontTranslation load one font's mapping
 * into currentFontMap through cacheFontMap, and transFont applies it. Code -1 means no font: the
 * map is emptied and transFont returns its input unchanged. Only one mapping is cached at a time,
 * keyed by currentLoadedFont, so selecting the font that is already loaded skips the database.
 */
package com.prilanor.privirel.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilanor.privirel.font.FontItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FontHelper {

    INSTANCE;

    private Map<String, String> currentFontMap = new HashMap<>();
    /**
     * -1 means no mapping is loaded.
     */
    private int currentLoadedFont = -1;
    private final String FONTS_DB_FILE = "fonts.sqlite";

    public List<FontItem> getFonts() {
        List<FontItem> fontItems = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase  = DBManager.INSTANCE.getDbByFile(FONTS_DB_FILE);
        if (sqLiteDatabase != null) {
            String sql = "select CODE,NAME from FONTSMAP where ENABLED=? order by CODE asc"; // 可见字符集

            Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{"1"});
            while (c.moveToNext()) {
                int fontCode =  c.getInt(c.getColumnIndex("CODE"));
                String fontName = c.getString(c.getColumnIndex("NAME"));

                FontItem fontItem = new FontItem();
                fontItem.setCode(fontCode);
                fontItem.setName(fontName);
                fontItems.add(fontItem);
            }
            c.close();
            sqLiteDatabase.close();
        }
        return fontItems;
    }

    /**
     * If no row matches the code, the map and currentLoadedFont stay unchanged, so the previous
     * font keeps applying.
     */
    private void cacheFontMap(int fontCode) {
        if (-1 != fontCode) {
            if (fontCode != currentLoadedFont) {
                SQLiteDatabase sqLiteDatabase  = DBManager.INSTANCE.getDbByFile(FONTS_DB_FILE);
                if (sqLiteDatabase != null) {
                    Cursor c = sqLiteDatabase.rawQuery("select MAP from FONTSMAP where CODE=?", new String[]{String.valueOf(fontCode)});
                    if (c.moveToFirst()) {
                        String strMap = c.getString(c.getColumnIndex("MAP"));
                        currentFontMap = parseMapString(strMap);
                        currentLoadedFont = fontCode;
                    }
                    c.close();
                    sqLiteDatabase.close();

                }
            }
        } else {
            // Clears only when a font is loaded, so repeated disables do no work.
            if (fontCode != currentLoadedFont) {
                currentFontMap = new HashMap<>();
                currentLoadedFont = -1;
            }
        }
    }

    /**
     * Strips the outer characters of the whole string, splits pairs on commas and key from value
     * on colons, then strips each side's first and last character, e.g. {"a":"b","c":"d"} gives a
     * to b and c to d.
     */
    private Map<String, String> parseMapString(String mapStr) {
        Map<String, String> fontMap = new HashMap<>();
        String[] charInfo = mapStr.substring(1, mapStr.length() - 1).split(",");
        for (String c : charInfo) {
            String[] kv = c.split(":");
            fontMap.put(kv[0].substring(1, kv[0].length() - 1), kv[1].substring(1, kv[1].length() - 1));
        }
        return fontMap;
    }

    /**
     * Each UTF-16 unit is looked up on its own; unmapped ones are copied unchanged, and null input
     * gives an empty string.
     */
    private String transFont(String inputString, Map<String, String> fontMap) {
        StringBuilder sb = new StringBuilder();
        if (inputString == null) {
            return "";
        }
        for (char c : inputString.toCharArray()) {
            String newChar = fontMap.get(String.valueOf(c));
            if (newChar == null) {
                newChar = String.valueOf(c);
            }
            sb.append(newChar);
        }
        return sb.toString();
    }

    public String transFont(String inputString) {
        // With no map the input is returned as is, so null stays null here instead of becoming "".
        if (!currentFontMap.isEmpty()) {
            return transFont(inputString, currentFontMap);
        } else {
            return inputString;
        }
    }

    /**
     * The code is saved even when no mapping row was found for it.
     */
    public void setFont(int fontCode) {
        cacheFontMap(fontCode);
        SharedPreferenceManager.INSTANCE.setFontCode(fontCode);
    }

    public void restoreFontTranslation() {
        int fontCode = SharedPreferenceManager.INSTANCE.getFontCode();
        cacheFontMap(fontCode);
    }

    /**
     * Leaves the saved preference intact, so restoreFontTranslation can bring the font back.
     */
    public void disableFontTranslation() {
        cacheFontMap(-1);
    }
}

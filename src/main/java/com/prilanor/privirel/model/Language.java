package com.prilanor.privirel.model;

import java.util.List;

/**
 * One entry of assets/language.json, read with Gson; the field names are the JSON keys.
 */
public class Language {
    /**
     * Catalogue key and folder under filesDir, e.g. "English(US)".
     */
    private String dirName;
    /**
     * Dictionary base name: the file is <dirName>/<dicName>.dat.
     */
    private String dicName;
    /**
     * Asset zip holding the dictionary folder.
     */
    private String zipName;
    /**
     * Keyboard layout names; the first one is the default.
     */
    private List<String> layouts;
    /**
     * Gson leaves this false when the JSON has no such key.
     */
    private boolean downloaded;

    public String getDirName() {
        return dirName;
    }

    public String getDicName() {
        return dicName;
    }

    public String getZipName() {
        return zipName;
    }

    /**
     * Null when an entry has no layouts key; callers reading the first layout must check.
     */
    public List<String> getLayouts() {
        return layouts;
    }

    /**
     * True when the dictionary file is unpacked; refreshed by LanguageManager.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}

/*
 * Loads the language catalogue once and keeps it in memory, keyed by directory name. On
 * construction, the bundled language.json asset is copied into app storage, read back, and parsed
 * with Gson into a list of Language objects. Each language is then marked as downloaded or not,
 * depending on files found on disk. The selected language is stored as a directory name through
 * SharedPreferenceManager, and getCurrentLanguage resolves it against this manager's map.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.model.Language;
import com.prilanor.privirel.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageManager {
    private static Context appContext;
    private Map<String, Language> languageMap = new HashMap<String, Language>();
    private List<Language> languages;
    private static LanguageManager instance;

    /**
     * Returns null until init has been called, so callers that run early must handle a missing
     * instance.
     */
    public synchronized static LanguageManager getInstance() {
        return instance;
    }

    /**
     * Only the first call has any effect; later calls keep the first application context and the
     * languages it loaded.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new LanguageManager();
        }
    }

    private LanguageManager() {
        loadLanguages();
    }

    private void loadLanguages() {
        File file = new File(appContext.getFilesDir() + "/language.json");
        InputStream is = null;
        try {
            is = appContext.getAssets().open("language.json");
            // The asset is first written to filesDir/language.json and then re-read from that
            // file, so the parse always works on the freshly copied contents.
            StreamUtils.copyToFile(is, file);
            String languageJson = StreamUtils.readFileToString(file);
            Gson gson = new Gson();
            languages = gson.fromJson(languageJson, new TypeToken<List<Language>>() {
            }.getType());
            // If reading or parsing fails, this step is skipped, and both the list and the map
            // stay empty or null.
            refreshDownloadStatus();
        } catch (IOException e) {
            FkLog.warn("FancyLanguage read file error!");
        } catch (JsonSyntaxException e) {
            FkLog.warn("FancyLanguage read file error!");
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * Map keys are directory names, so a later entry with the same dirName replaces an earlier
     * one. Calling this again only overwrites entries and never removes any.
     */
    public void refreshDownloadStatus() {
        if (languages != null && languages.size() > 0) {
            for (Language language : languages) {
                language.setDownloaded(isLanguageDownloaded(language));
                languageMap.put(language.getDirName(), language);
            }
        }
    }

    /**
     * For example, dirName "en" with dicName "main" counts as downloaded only when filesDir/en is
     * a directory and filesDir/en/main.dat exists.
     */
    public boolean isLanguageDownloaded(Language language) {
        boolean downloaded = false;
        if (language != null) {
            File file = new File(appContext.getFilesDir() + File.separator + language.getDirName());
            File dicFile = new File(appContext.getFilesDir() + File.separator + language.getDirName() + File.separator + language.getDicName() + ".dat");
            if (file.exists() && file.isDirectory() && dicFile.exists()) {
                downloaded = true;
            }
        }
        return downloaded;
    }

    /**
     * Only names present in the loaded map are saved. Empty or unknown names return false and
     * leave the stored setting unchanged.
     */
    public boolean selectLanguage(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return false;
        }
        Language language = languageMap.get(dirName);
        if (language == null) {
            return false;
        }
        SharedPreferenceManager.INSTANCE.setLanguage(dirName);
        return true;
    }

    /**
     * Returns null when the stored name, or the default "English(US)", is not a key in the map.
     */
    public Language getCurrentLanguage() {
        String dirName = SharedPreferenceManager.INSTANCE.getLanguage();
        return languageMap.get(dirName);
    }

    public Language getLanguage(String dirName) {
        return languageMap.get(dirName);
    }
}

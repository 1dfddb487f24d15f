/*
 * Keeps the active theme's names in mutable static fields and builds paths under external storage
 * from them. setThemeName recomputes all five names derived from the theme, so changing only
 * themeName would leave the others pointing at the old theme. The plain getters return directories
 * beside the theme directory, with no trailing separator. The variant getters place those same
 * folder names inside the theme directory under the variant folder, and their paths end with a
 * separator.
 */
package com.prilanor.privirel.controller;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.prilanor.privirel.Constant;

import java.io.File;

public class ThemePaths
{
    public static String themeName = "minecube";
    /**
     * Static initializers run in order, so with the default these become minecube.zip,
     * android_portrait_minecube and android_landscape_minecube.
     */
    public static String themeZipName = ThemePaths.themeName + ".zip";
    public static String portraitFolder = "android_portrait_" + themeName;
    public static String portraitName = "android_portrait_" + themeName;
    public static String landscapeFolder = "android_landscape_" + themeName;
    public static String landscapeName = "android_landscape_" + themeName;
    public static String variantName = Constant.DEFAULT_VARIANT_NAME;
    /**
     * Read only by getFontFilePath, whose path NumberRowController passes on for the preview font.
     */
    private static String fontFileName = "PixelEmulator.ttf";

    /**
     * There is no null check; concatenation turns a null name into strings such as "null.zip".
     */
    public static void setThemeName(String name){
        themeName = name;
        themeZipName = name + ".zip";
        portraitFolder = "android_portrait_" + name;
        portraitName = "android_portrait_" + name;
        landscapeFolder = "android_landscape_" + name;
        landscapeName = "android_landscape_" + name;
    }

    /**
     * Only the variant getters read this, through getVariantDir.
     */
    public static void setVariantName(String name){
        variantName = name;
    }

    public static void setFontFileName(String name){
        fontFileName = name;
    }

    public static String getRootDir()
    {
        // Paths live under external storage, e.g. <external>/PriviRel/theme/minecube.zip for the
        // default theme.
        return Environment.getExternalStorageDirectory() + File.separator + "PriviRel";
    }

    public static String getThemeDir()
    {
        return getRootDir() + File.separator + "theme";
    }

    public static String getResourceDir()
    {
        return getRootDir() + File.separator + "resource";
    }

    /**
     * Marker written once the bundled theme has been copied to storage.
     */
    public static String getUnzipFlagPath()
    {
        return getResourceDir() + File.separator + "unzipped";
    }

    public static String getThemeZipPath(){
        return getThemeDir() + File.separator + themeZipName;
    }

    public static String getPortraitDir()
    {
        return getThemeDir() + File.separator + portraitFolder;
    }

    public static String getPortraitPlistPath()
    {
        // With the default theme this gives
        // <external>/PriviRel/theme/android_portrait_minecube/android_portrait_minecube.plist.
        return getPortraitDir() + File.separator + portraitName + ".plist";
    }

    public static String getSoundDir(){
        return getRootDir() + File.separator + "sound";
    }

    public static String getTapFxDir(){
        return getRootDir() + File.separator + "tapFx";
    }

    public static String getFontDir(){
        return getRootDir() + File.separator + "font";
    }

    public static String getBgFxDir(){
        return getRootDir() + File.separator + "bgFX";
    }

    public static String getSwipeDir(){
        return getRootDir() + File.separator + "swipe";
    }

    public static String getFontFilePath(){
        return getFontDir() + File.separator + fontFileName;
    }

    public static String getLandscapeDir(){
        return getThemeDir() + File.separator + landscapeFolder;
    }

    /**
     * The result ends with a separator, e.g.
     * <external>/PriviRel/theme/<variant>/android_portrait_minecube/, so a file name can be
     * appended directly.
     */
    public static String getVariantPortraitDir(){
        return getVariantDir() + portraitFolder + File.separator;
    }

    public static String getVariantLandscapeDir(){
        return getVariantDir() + landscapeFolder + File.separator;
    }

    public static String getVariantSoundDir() {
        return getVariantDir() + "sound" + File.separator;
    }

    public static String getVariantFontDir() {
        return getVariantDir() + "font" + File.separator;
    }

    public static String getVariantTapFxDir() {
        return getVariantDir() + "tapFx" + File.separator;
    }

    public static String getVariantBgFxDir() {
        return getVariantDir() + "bgFX" + File.separator;
    }

    public static String getVariantSwipeDir() {
        return getVariantDir() + "swipe" + File.separator;
    }

    /**
     * Puts separators on both sides of variantName, so each variant getter appends its folder name
     * without one.
     */
    @NonNull
    private static String getVariantDir() {
        return getThemeDir() + File.separator + variantName + File.separator;
    }

}

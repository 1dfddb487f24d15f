/*
 * Holds the current gesture-trail configuration used for swipe drawing. init builds it for the
 * active theme, and changeTrailsByTheme rebuilds it from the swipe file chosen for a theme through
 * SharedPreferenceManager. Whenever no file is chosen or building from the file fails, it falls
 * back to the library's default setup. getCurrentTrails simply returns the last result.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.view.ViewConfiguration;

import com.prilanor.privirel.Constant;

import java.io.File;
import java.io.FileInputStream;

import org.cysarix.gesturetrails.trail.SetupWizard;
import org.cysarix.gesturetrails.trail.TrailManager;

public enum SwipeManager {
    INSTANCE;

    private TrailManager mTrails;
    private Context mContext;

    public void init(Context context) {
        mContext = context;
        changeTrailsByTheme(Constant.themeName);
    }

    /**
     * Reads the theme's saved swipe file from ThemePaths.getSwipeDir(). The same directory is
     * passed as the base path for anything the file references. Any exception while opening or
     * building falls back to the default trails.
     */
    public void changeTrailsByTheme(String themeName) {
        String swipeName = SharedPreferenceManager.INSTANCE.getSwipeByTheme(themeName);
        if (swipeName.equals("")) {
            mTrails = buildDefaultTrails();
        } else {
            try {
                File file = new File(ThemePaths.getSwipeDir() + File.separator + swipeName);
                FileInputStream io = new FileInputStream(file);
                mTrails = new SetupWizard(io, Constant.density, ViewConfiguration.get(mContext)
                        .getScaledTouchSlop()).setBasePath(ThemePaths.getSwipeDir() + File.separator,false).build(mContext);
            } catch (Exception e) {
                mTrails = buildDefaultTrails();
            }
        }
    }

    public TrailManager getCurrentTrails() {
        return mTrails;
    }

    /**
     * Builds trails with no config stream, at the current density and touch slop. If building
     * throws, the error is swallowed and null is returned, so getCurrentTrails can then yield
     * null.
     */
    private TrailManager buildDefaultTrails() {
        TrailManager trails = null;
        try {
            trails = new SetupWizard(null, Constant.density, ViewConfiguration.get(mContext)
                    .getScaledTouchSlop()).build(mContext);
        } catch (Exception e) {

        }
        return trails;
    }
}

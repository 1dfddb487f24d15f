package com.prilanor.privirel;

import android.app.Application;
import android.util.DisplayMetrics;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.DBManager;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemeManager;

/**
 * The application object named in the manifest: the start-up that nothing else does, in the
 * order the managers need it.
 */
public class FancyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initConstants();
        SharedPreferenceManager.INSTANCE.init(this);
        DrawableManager.INSTANCE.init(this);
        ThemeManager.INSTANCE.init(this);
        DBManager.INSTANCE.init(this);
    }

    /**
     * Screen metrics that the views read from Constant; the app runs in portrait.
     */
    private void initConstants() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constant.screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        Constant.screenWidthDp = Constant.screenWidth / metrics.density;
        Constant.s = Constant.screenWidth;
        Constant.t = Math.max(metrics.widthPixels, metrics.heightPixels);
        Constant.keyboardHeight = getResources().getDimension(R.dimen.keyboard_portrait_height);
        Constant.y = Constant.keyboardHeight;
        Constant.trailConfig = metrics.density;
    }
}

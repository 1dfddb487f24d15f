package com.prilanor.privirel;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.parse.Parse;
import com.parse.ParseObject;
import com.prilanor.privirel.controller.DBManager;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.LogEventManager;
import com.prilanor.privirel.controller.ParseManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.view.Word;

/**
 * The application object named in the manifest: the start-up that nothing else does, in the
 * order the managers need it, and the state the screens share.
 */
public class FancyApplication extends Application {

    /**
     * The overlay button's window parameters, one object that the activity fills and the button
     * moves.
     */
    private final WindowManager.LayoutParams floatWindowParams = new WindowManager.LayoutParams();
    /**
     * Tabs shown before the user picks one; held by the application object, so the choice outlives
     * any one screen.
     */
    private String emojiCategory = Constant.EmojiCategory.PEOPLE.getName();
    private String artCategory = Constant.ArtCategory.GREETING.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before every manager, so the Constant metrics are filled by the time they start.
        initConstants();
        SharedPreferenceManager.INSTANCE.init(this);
        LogEventManager.INSTANCE.init(this);
        // Parse requires subclasses to be registered before Parse.initialize.
        ParseObject.registerSubclass(Word.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        ParseManager.INSTANCE.init(this);
        // Fresco must be initialized before any Fresco view is inflated.
        Fresco.initialize(this);
        DrawableManager.INSTANCE.init(this);
        ThemeManager.INSTANCE.init(this);
        DBManager.INSTANCE.init(this);
    }

    /**
     * Screen metrics that the views read from Constant; the app runs in portrait.
     */
    private void initConstants() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // min and max give portrait values in either orientation. A 2340x1080 px display at
        // density 2.625 gives width 1080, height 2340 and 1080 / 2.625 ≈ 411 dp.
        Constant.screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        Constant.screenWidthDp = Constant.screenWidth / metrics.density;
        Constant.portraitScreenWidth = Constant.screenWidth;
        Constant.portraitScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        Constant.keyboardHeight = getResources().getDimension(R.dimen.keyboard_portrait_height);
        Constant.portraitKeyboardHeight = Constant.keyboardHeight;
        // The keyboard's top, as the key previews place it: the long-press grid's rows part there.
        Constant.keyboardTop = Constant.portraitScreenHeight - Constant.keyboardHeight;
        Constant.candidateBarHeight = getResources().getDimension(R.dimen.predictionbar_height);
        Constant.density = metrics.density;
    }

    public WindowManager.LayoutParams getFloatWindowParams() {
        return floatWindowParams;
    }

    /**
     * Returns the same object as getFloatWindowParams.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return floatWindowParams;
    }

    public String getEmojiCategory() {
        return emojiCategory;
    }

    public void setEmojiCategory(String emojiCategory) {
        this.emojiCategory = emojiCategory;
    }

    public String getArtCategory() {
        return artCategory;
    }

    public void setArtCategory(String artCategory) {
        this.artCategory = artCategory;
    }
}

/*
 * Robolectric tests, run with native graphics, that check the theme pipeline from copied assets to
 * drawn pixels. Setup copies every asset under theme/Images into the theme directory and then
 * initialises ThemeManager, so each test reads what that init loaded. Colours, sizes and the font
 * are read from the copied plist, and drawables built by DrawableManager are rendered into small
 * bitmaps so their pixels can be compared. EffectsManager's sound pool and the vibrator are read
 * through Robolectric shadows, and swipe trails are drawn onto bitmaps after synthetic touch
 * events. The volume and vibration preferences a test writes are removed in a finally block.
 */
package com.prilanor.privirel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;

import org.cysarix.gesturetrails.trail.TrailManager;
import org.cysarix.gesturetrails.trail.evaluator.ColorKeyframeEvaluator;
import org.cysarix.gesturetrails.trail.render.BitmapTrailPainter;
import org.cysarix.gesturetrails.trail.track.SimpleTrail;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics mode is needed because several tests read real pixel values back from bitmaps
 * drawn by drawables and trail painters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The first-start copy as MainActivity.loadFilesAsync does it, then the theme init of the start. */
    @Before
    public void copyShippedTheme() throws Exception {
        // Asserting that the plist is absent first shows that the copy loop below is what produces
        // it, not a file left from an earlier run.
        assertFalse(new File(ThemePaths.getPortraitPlistPath()).exists());
        for (String theme : app.getAssets().list("theme/Images")) {
            // Lower-casing happens before the replace, so an asset named Dark.ZIP becomes
            // dark.jpg, while a name without .zip is only lower-cased.
            String temp = theme.toLowerCase().replace(".zip", ".jpg");
            AssetsManager.INSTANCE.copyFileOrDir(app.getAssets(), "theme/Images/" + theme,
                    ThemePaths.getThemeDir() + File.separator + temp, null, true);
        }
        assertTrue(new File(ThemePaths.getPortraitPlistPath()).exists());
        // Init runs only after the copy, so it finds the plist already in place.
        ThemeManager.INSTANCE.init(app);
    }

    /**
     * Reads a private field by name through reflection; getDeclaredField looks only at the owner's
     * own class, so the field must be declared there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Renders a drawable in the given state set into a 40x40 ARGB bitmap and returns its pixels
     * row by row, so pixel (x, y) is at index y * 40 + x; passing no state draws the default,
     * unpressed image.
     */
    private static int[] pixels(Drawable d, int... state) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 40);
        d.setState(state);
        d.draw(new Canvas(bitmap));
        int[] out = new int[40 * 40];
        bitmap.getPixels(out, 0, 40, 0, 0, 40, 40);
        return out;
    }

    @Test
    public void coloursSizesAndFontComeFromTheShippedPlist() throws Exception {
        ThemeManager theme = ThemeManager.INSTANCE;
        // The hex literals are full ARGB ints with alpha 0xFF, which is what getColor returns for
        // the plist's entries.
        assertEquals(0xFFF2F2F7, theme.getColor("Text_Color_Key"));
        assertEquals(0xFF40C4FF, theme.getColor("Predict_AutoCorrection_Color_Key"));
        // A key the plist lacks falls back to white.
        assertEquals(Color.WHITE, theme.getColor("no_such_key"));
        assertEquals(22, theme.getInt("text_size"));
        assertEquals("sans-serif", theme.getString("font_family"));
        assertTrue(theme.getBoolean("is_support_various_char_key"));

        // The preview PNG is written in the background after init, so the test polls up to 50
        // times at 100 ms, about five seconds, before checking that the file is non-empty.
        File preview = new File(Constant.previewDir + Constant.themeName + ".png");
        for (int i = 0; i < 50 && !preview.exists(); i++) Thread.sleep(100);
        assertTrue(preview.length() > 0);
    }

    @Test
    public void keyStatesAndTheHintNinePatchShowTheThemeImages() {
        // The pressed image name is passed first and the normal image name second.
        Drawable key = DrawableManager.INSTANCE.createStateListDrawable("kb_btn_common10_pressed", "kb_btn_common10");
        int[] pressed = pixels(key, android.R.attr.state_pressed);
        int[] normal = pixels(key);
        // Index 20 * 40 + 20 = 820 is the centre pixel (20, 20); it must be painted in the normal
        // state, and the pressed state must show a different colour there.
        assertNotEquals(0, normal[20 * 40 + 20]);
        assertNotEquals(pressed[20 * 40 + 20], normal[20 * 40 + 20]);

        Drawable hint = DrawableManager.INSTANCE.createUniqNinePatch("kb_hint");
        assertTrue(hint instanceof NinePatchDrawable);
        Rect padding = new Rect();
        hint.getPadding(padding);
        // The border marks content from 6 px left, 4 px top, 6 px right and 4 px bottom.
        assertEquals(new Rect(6, 4, 6, 4), padding);
    }

    @Test
    public void keyPressPlaysTheBundledClipAtTheStoredVolumeAndVibratesForTheLevel() throws Exception {
        // The preference keys are read from the manager's private fields so the test writes
        // exactly the keys the manager reads.
        SharedPreferences prefs = (SharedPreferences) field(SharedPreferenceManager.INSTANCE, "sharedPreferences");
        String level = (String) field(SharedPreferenceManager.INSTANCE, "VIBRATION_LEVEL");
        String volume = (String) field(SharedPreferenceManager.INSTANCE, "VOLUME");
        // commit writes synchronously, so EffectsManager.init below already sees level 2 and
        // volume 7.
        prefs.edit().putInt(level, 2).putInt(volume, 7).commit();
        try {
            EffectsManager.INSTANCE.init(app);
            EffectsManager.INSTANCE.playEffect(0, false);  // a letter, as LRKeyboardView.onPointerDown
            EffectsManager.INSTANCE.playEffect(2, false);  // the space key

            // The pool is taken from EffectsManager itself so its shadow has recorded every
            // playback.
            ShadowSoundPool pool = shadowOf((SoundPool) field(EffectsManager.INSTANCE, "mSoundPool"));
            List<ShadowSoundPool.Playback> letter = pool.getResourcePlaybacks(R.raw.default_a);
            assertEquals(1, letter.size());
            // The stored volume 7 shows up as 0.7 on the left channel.
            assertEquals(0.7f, letter.get(0).leftVolume, 1e-6f);
            // The space key's kind, 2, plays the other bundled clip.
            assertTrue(pool.wasResourcePlayed(R.raw.default_b));
            // Vibration level 2 gives a 31 ms vibration.
            assertEquals(31, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        } finally {
            // Removing both keys in finally restores the defaults even when an assertion above
            // fails.
            prefs.edit().remove(level).remove(volume).commit();
        }
    }

    /** A swipe along y = 60 from x = 20 to 180, drawn onto a fresh 200x120 bitmap. */
    private static Bitmap drawSwipe(TrailManager trails) {
        // All events share the down time t; the ten moves are 10 ms and 16 px apart, so the last
        // one is at x = 20 + 10 * 16 = 180.
        long t = SystemClock.uptimeMillis();
        trails.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 60, 0));
        for (int i = 1; i <= 10; i++) {
            trails.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 16, 60, 0));
        }
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        trails.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void swipeManagerTrailsDrawTheTouchPathOntoACanvas() {
        SwipeManager.INSTANCE.init(app);
        Bitmap bitmap = drawSwipe(SwipeManager.INSTANCE.getCurrentTrails());
        int onPath = 0;
        // Of the 160 pixels on the path's row, more than half must be painted, while a pixel 50 px
        // above the path must stay fully transparent.
        for (int x = 20; x < 180; x++) {
            if (bitmap.getPixel(x, 60) != 0) onPath++;
        }
        assertTrue("trail pixels on the path: " + onPath, onPath > 80);
        assertEquals(0, bitmap.getPixel(100, 10));
    }

    @Test
    public void themeSwipeFileGivesTheTrailItsFullAlphaArgbColour() throws Exception {
        File swipe = new File(ThemePaths.getSwipeDir(), "red.trail");
        swipe.getParentFile().mkdirs();
        // A trail file with one fixed colour FFFF0000, written as alpha, red, green and blue
        // bytes, so the trail should draw opaque pure red.
        Files.write(swipe.toPath(), String.join("\n", "#trail", "#duration", "duration: 750",
                "#alpha", "alphaRange: true", "startAlpha: 255", "endAlpha: 0",
                "#color", "multiColor: false", "color: FFFF0000",
                "#width", "widthRange: true", "startWidth: 6", "endWidth: 0",
                "#size", "dynamicSize: false", "fixedSize: 0", "#sampler", "sampler: SMOOTH_TOUCH_DOT",
                "#drawer", "drawer: ROUND_LINE", "#decoration", "decoration: false",
                "#background", "background: false", "#fade", "fadeDuration: 1000").getBytes());
        // The file is bound to the current theme before init so that init loads it.
        SharedPreferenceManager.INSTANCE.setSwipe(Constant.themeName, "red.trail");
        SwipeManager.INSTANCE.init(app);

        // (100, 60) lies on the path drawSwipe traces along y = 60.
        int pixel = drawSwipe(SwipeManager.INSTANCE.getCurrentTrails()).getPixel(100, 60);
        assertEquals(255, Color.red(pixel));
        assertEquals(0, Color.green(pixel));
    }

    @Test
    public void trailColoursStartAtTheFirstKeyframeAndABitmapPainterDrawsWithoutAParamSource() {
        // Three colour keyframes at fractions 0, 0.5 and 1; at fraction 0 the first keyframe's
        // colour must come out unchanged.
        ColorKeyframeEvaluator colours = new ColorKeyframeEvaluator(
                new int[] {Color.RED, Color.GREEN, Color.BLUE}, new float[] {0f, 0.5f, 1f});
        assertEquals(Color.RED, colours.evaluate(0f));

        SimpleTrail track = new SimpleTrail();
        long t = SystemClock.uptimeMillis();
        // Four move events at x = 10, 20, 30 and 40 on y = 20, all with the same time, so (20, 20)
        // is the second point.
        for (int i = 0; i < 4; i++) {
            track.addEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + i * 10, 20, 0), 0);
        }
        Bitmap stamp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.WHITE);
        // The stamp is plain white, and the painter is given red at full alpha directly rather
        // than through a parameter source; drawTrail must report success and the red channel at a
        // trail point must be 255.
        BitmapTrailPainter painter = new BitmapTrailPainter(stamp);
        painter.setDuration(750);
        painter.setWidth(8);
        painter.setColor(Color.RED);
        painter.setAlpha(255);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        assertTrue(painter.drawTrail(track.getPoints(), track.getLastPoint(), new Canvas(bitmap)));
        assertEquals(255, Color.red(bitmap.getPixel(20, 20)));
    }
}

/*
 * Robolectric tests that launch MainActivity from a launcher intent and drive its demo keyboard
 * with raw MotionEvents dispatched to the window's decor view, then read the test input field, the
 * candidate strip, popup windows and drawn pixels. Touch points come from the shown layout's key
 * geometry, offset by the keyboard view's place in the window. The main looper is advanced with
 * idleFor, so timed behaviour such as long press, key repeat and trail fading can be stepped in
 * milliseconds. Shift timing and trail ageing follow the wall clock, so those tests also sleep.
 * Native graphics mode lets draw return real pixels for the image and trail checks.
 */
package com.prilanor.privirel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.EffectsManager;
import com.prilanor.privirel.controller.NumberRowController;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.engine.FkEngineWrapper;
import com.prilanor.privirel.input.InputEngine;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.model.Key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The demo keyboard's jobs, by touches on MainActivity's window as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View window;
    /**
     * Down time of the current gesture, reused by every later move, up or cancel event.
     */
    private long downTime;

    @Before
    public void launch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainActivityTest.waitForStart(activity);
        window = activity.getWindow().getDecorView();
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within ms of simulated time, so posted delays elapse without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private LRKeyboardView keyboard() {
        return activity.getKeyboardController().getKeyboardView();
    }

    /** The centre of the shown key with this label, in window pixels. */
    private float[] at(String label) {
        // Key positions are relative to the keyboard view, so the view's offset in the window is
        // added; keys of type 4 are passed over.
        int[] view = new int[2];
        keyboard().getLocationInWindow(view);
        for (KeyboardKey key : keyboard().getKeyboard().getKeys()) {
            if (label.contentEquals(key.label) && key.type != 4) {
                return new float[] {view[0] + key.xPosition + key.width / 2, view[1] + key.yPosition + key.height / 2};
            }
        }
        throw new AssertionError("no key " + label);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down starts a new gesture time; later events reuse it so the view sees them as
        // one gesture.
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        window.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    /**
     * Each label gets a down and an up at its key's centre, followed by 100 ms of looper time so
     * posted work runs before the next key.
     */
    private void tap(String... labels) {
        for (String label : labels) {
            float[] p = at(label);
            touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(MotionEvent.ACTION_UP, p[0], p[1]);
            idle(100);
        }
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.et_test_input_area)).getText().toString();
    }

    /**
     * Draws the view into a bitmap of its own size.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The labels in the showing popup windows (previews, the long-press grid). */
    private static List<TextView> popupLabels() {
        List<TextView> labels = new ArrayList<>();
        // The views in WindowManagerGlobal's private mViews list include each popup window's root;
        // only shown roots whose class is PopupDecorView are searched.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View popup : windows) {
            if (popup.isShown() && popup.getClass().getSimpleName().equals("PopupDecorView")) collect(popup, labels);
        }
        return labels;
    }

    private static void collect(View view, List<TextView> labels) {
        // Depth first: the view itself is added if it is a TextView, and the loop runs only for
        // ViewGroups.
        if (view instanceof TextView) labels.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), labels);
        }
    }

    @Test
    public void lettersSpaceReturnAndDeleteTypeAsTheEngineSaysAndATappedSuggestionIsCommitted() throws Exception {
        CandidateView strip = (CandidateView) activity.findViewById(R.id.candidateView);
        // Letters and space type into the field, and return adds a newline.
        tap("h", "i", " ");
        assertEquals("hi ", text());
        tap("o", "k", "return");
        assertEquals("hi ok\n", text());
        MainActivityTest.waitFor("the keyboard's answer", () -> strip.getVisibility() == View.GONE);  // delete takes text back while no word is offered
        tap("delete");
        assertEquals("hi ok", text());

        tap(" ", "h", "e", "l");
        MainActivityTest.waitFor("the keyboard's answer", () -> strip.getVisibility() == View.VISIBLE && strip.getFirstSuggestion().startsWith("hel"));
        String first = strip.getFirstSuggestion();
        int[] bar = new int[2];
        strip.getLocationInWindow(bar);
        // A press 30 px from the strip's left edge at half its height must pick the first
        // suggestion, which is then committed with a space.
        touch(MotionEvent.ACTION_DOWN, bar[0] + 30, bar[1] + strip.getHeight() / 2f);
        draw(window);  // the frame a device draws: the strip marks the word under the finger
        touch(MotionEvent.ACTION_UP, bar[0] + 30, bar[1] + strip.getHeight() / 2f);
        idle(100);
        assertEquals("hi ok " + first + " ", text());
    }

    @Test
    public void aSingleShiftUpperCasesOneLetterAndAQuickDoubleTapLocksCapsWithItsOwnImage() throws Exception {
        // Shift's centre pixel is sampled while off, after one tap and when locked; the three
        // colours must all differ.
        float[] shift = at("leftShift");
        List<Integer> images = new ArrayList<>();
        images.add(draw(window).getPixel((int) shift[0], (int) shift[1]));

        tap("leftShift");
        images.add(draw(window).getPixel((int) shift[0], (int) shift[1]));
        tap("h", "i", " ");
        assertEquals("Hi ", text());
        // After one upper-case letter, shift turns itself off.
        assertFalse(activity.getKeyboardController().isShiftOn());

        Thread.sleep(300);  // shift taps are timed by the wall clock
        for (int i = 0; i < 2; i++) {  // a quick double tap
            touch(MotionEvent.ACTION_DOWN, shift[0], shift[1]);
            touch(MotionEvent.ACTION_UP, shift[0], shift[1]);
        }
        idle(100);
        assertTrue(activity.getKeyboardController().isCapsLocked());
        images.add(draw(window).getPixel((int) shift[0], (int) shift[1]));
        // With caps locked ok types as OK; the later shift tap leaves a in lower case.
        tap("o", "k");
        Thread.sleep(300);
        tap("leftShift", "a", " ");
        assertEquals("Hi OKa ", text());
        assertEquals(3, new HashSet<>(images).size());
    }

    @Test
    public void symbolPagesSwitchAndTheirKeysTypeTheirSymbols() {
        // 123 opens the number page for 1, its switch key opens the other symbols for #, and 123
        // there returns to the number page for 2; abc then goes back to QWERTY.
        tap("oneTwoThree", "1", "oneTwoThree1", "#", "oneTwoThree", "2");
        assertEquals("1#2", text());
        assertEquals(R.xml.keyboard_symbols_num, keyboard().getKeyboard().getKeyboardXmlId());
        tap("abc");
        assertEquals(R.xml.keyboard_qwerty, keyboard().getKeyboard().getKeyboardXmlId());
    }

    @Test
    public void longPressOpensTheAlternativesOverTheKeyAndTheOneSlidToIsTyped() {
        // Holding e for 400 ms of looper time opens the long-press grid, which must span e's x and
        // sit with its bottom at the key's top edge, the centre minus half a row height, within 1
        // px.
        float[] e = at("e");
        touch(MotionEvent.ACTION_DOWN, e[0], e[1]);
        idle(400);
        View grid = keyboard().getLongPressPopup().getContentView();
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        assertTrue(grid.isShown() && at[0] < e[0] && at[0] + grid.getWidth() > e[0]);
        assertEquals(e[1] - keyboard().getKeyboard().getRowHeight() / 2f, at[1] + grid.getHeight(), 1f);

        String overKey = "";
        // Among the cells that cover e's x, the one found last is kept.
        for (TextView cell : popupLabels()) {
            cell.getLocationOnScreen(at);
            if (at[0] < e[0] && at[0] + cell.getWidth() > e[0]) overKey = cell.getText().toString();  // the lower row's last
        }
        assertEquals("3", overKey);  // the digit its face shows, right above the key

        for (TextView cell : popupLabels()) {
            if (cell.getText().toString().equals("ę")) {  // a cell of the upper row, left of the key
                cell.getLocationOnScreen(at);
                touch(MotionEvent.ACTION_MOVE, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
                touch(MotionEvent.ACTION_UP, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
            }
        }
        // Sliding onto ę and lifting there types it and closes the grid.
        idle(100);
        assertFalse(grid.isShown());
        assertEquals("ę", text());
    }

    @Test
    public void heldDeleteRemovesOneCharacterEach50MsAfter370UntilReleased() throws Exception {
        // The number page's digits give text to delete.
        tap("h", "i", " ", "oneTwoThree", "1", "2", "3", "4");
        View strip = activity.findViewById(R.id.candidateView);
        MainActivityTest.waitFor("the keyboard's answer", () -> strip.getVisibility() == View.GONE);  // delete takes text back while no word is offered
        float[] delete = at("delete");
        // Nothing is deleted by 360 ms; by 380 ms the first repeat has removed 4 and 50 ms later 3
        // is gone, the release removes 2 to leave hi 1, and 500 ms more removes nothing.
        touch(MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        idle(360);
        assertEquals("hi 1234", text());
        idle(20);
        assertEquals("hi 123", text());
        idle(50);
        assertEquals("hi 12", text());
        touch(MotionEvent.ACTION_UP, delete[0], delete[1]);
        idle(500);
        assertEquals("hi 1", text());  // the release itself deletes once more, then it stops
    }

    @Test
    public void swipeCommitsTheDecodedWordWithAlternativesAndItsTrailFadesWithRepaints() throws Exception {
        // The keyboard is drawn before any touch as the baseline for trailInk.
        Bitmap before = draw(keyboard());
        float[][] path = {at("h"), at("e"), at("l"), at("o")};
        touch(MotionEvent.ACTION_DOWN, path[0][0], path[0][1]);
        // Eight evenly spaced moves per segment from h to e to l to o, 24 in all, ending on o's
        // centre.
        for (int i = 1; i < path.length; i++) {
            for (int s = 1; s <= 8; s++) {
                touch(MotionEvent.ACTION_MOVE, path[i - 1][0] + (path[i][0] - path[i - 1][0]) * s / 8,
                        path[i - 1][1] + (path[i][1] - path[i - 1][1]) * s / 8);
            }
        }
        assertTrue(keyboard().isInSwipe());
        // Ink is measured while the finger is still down; after the up and 300 ms of wall time it
        // must have shrunk.
        long live = trailInk(before);
        touch(MotionEvent.ACTION_UP, path[3][0], path[3][1]);
        idle(30);
        assertTrue("a fading trail repaints the keyboard", keyboard().isDirty());
        Thread.sleep(300);  // trails age by the wall clock
        assertTrue(live > 0 && trailInk(before) < live);

        MainActivityTest.waitFor("the keyboard's answer", () -> "hello ".equals(text()));  // decoded off the main thread
        assertEquals(View.VISIBLE, activity.findViewById(R.id.candidateView).getVisibility());
    }

    private long trailInk(Bitmap before) {
        // Sums, over every pixel, the absolute change of the lowest ARGB byte, the blue channel,
        // against the baseline; a fading trail lowers the total.
        Bitmap now = draw(keyboard());
        long ink = 0;
        for (int x = 0; x < now.getWidth(); x++) {
            for (int y = 0; y < now.getHeight(); y++) {
                ink += Math.abs((now.getPixel(x, y) & 0xff) - (before.getPixel(x, y) & 0xff));
            }
        }
        return ink;
    }

    @Test
    public void aPressedKeyShowsItsBubbleAboveItAndATapBesideTheKeysTypesNothing() {
        // The bubble layer is the PopLayout child of the activity's content view.
        float[] h = at("h");
        View bubbles = null;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PopLayout) bubbles = content.getChildAt(i);
        }
        // keyTop is the h key's top edge; with the key down a pixel 20 px above it must be
        // painted, while 20 px inside the key and 64 px to the left must stay transparent, and the
        // bubble must be gone after release.
        int keyTop = (int) (h[1] - keyboard().getKeyboard().getRowHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, h[0], h[1]);
        assertNotEquals(0, draw(bubbles).getPixel((int) h[0], keyTop - 20));
        assertEquals(0, draw(bubbles).getPixel((int) h[0], keyTop + 20));
        assertEquals(0, draw(bubbles).getPixel((int) h[0] - 64, keyTop - 20));
        touch(MotionEvent.ACTION_UP, h[0], h[1]);
        assertEquals(0, draw(bubbles).getPixel((int) h[0], keyTop - 20));

        // right of "l" the row has no key: a press there used to type key 0, "q"
        float[] l = at("l");
        // A press 4 px from the window's right edge in l's row hits no key, so after the earlier h
        // only the space is added.
        touch(MotionEvent.ACTION_DOWN, window.getWidth() - 4, l[1]);
        touch(MotionEvent.ACTION_UP, window.getWidth() - 4, l[1]);
        tap(" ");
        assertEquals("h ", text());
    }

    @Test
    public void numberRowPagePreviewsATouchedDigitAndTypesIt() throws Exception {
        // A space brings up the menu pager.
        tap(" ");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_view_pager);
        MainActivityTest.waitFor("the menu pager", pager::isShown);
        draw(window);  // the frame a device draws before the finger lands
        int[] bar = new int[2];
        pager.getLocationInWindow(bar);
        float y = bar[1] + pager.getHeight() / 2f;
        // A rightward drag from x = 20 to 300 in 20 px steps, 10 ms apart, leaves the pager on
        // page 0.
        touch(MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 40; x <= 300; x += 20) {
            idle(10);
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 300, y);
        idle(1000);
        draw(window);  // the pager scrolls as frames are drawn
        assertEquals(0, pager.getCurrentItem());

        // Digit 4 sits at 35% of the pager's width; while pressed its preview shows 4, after
        // release 4 is offered first, and the space commits it.
        float digit4 = pager.getWidth() * 0.35f;
        touch(MotionEvent.ACTION_DOWN, digit4, y);
        idle(20);
        assertEquals("4", popupLabels().get(0).getText().toString());
        touch(MotionEvent.ACTION_UP, digit4, y);
        idle(200);
        assertEquals("4", ((CandidateView) activity.findViewById(R.id.candidateView)).getFirstSuggestion());
        tap(" ");
        assertEquals(" 4 ", text());

        MainActivityTest.waitFor("the menu pager", pager::isShown);
        draw(window);
        touch(MotionEvent.ACTION_DOWN, 300, y);  // the pager takes this drag over: the row's press is cancelled
        // The leftward drag moves the pager to page 1 and types nothing, so only the following
        // space is added.
        for (int x = 280; x >= 20; x -= 20) {
            idle(10);
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 20, y);
        idle(1000);
        draw(window);
        assertEquals(1, pager.getCurrentItem());
        tap(" ");
        assertEquals(" 4  ", text());
    }

    @Test
    public void aCancelledPressTypesNothing() throws Exception {
        float[] h = at("h");
        touch(MotionEvent.ACTION_DOWN, h[0], h[1]);
        touch(MotionEvent.ACTION_CANCEL, h[0], h[1]);  // e.g. a parent took the gesture
        // 500 ms is longer than the 400 ms that opens the long-press grid in another test, yet no
        // grid may show, and only the space is typed.
        idle(500);
        assertFalse(keyboard().getLongPressPopup().isShowing());
        tap(" ");
        assertEquals(" ", text());
    }

    @Test
    public void theEngineGetsEveryRowOfKeysUpToTheLast() {
        List<List<Key>> rows = new ArrayList<>();
        // The real wrapper is kept aside and replaced by a subclass that records the rows it is
        // given and passes them on; the finally block puts the original back.
        FkEngineWrapper engine = ReflectionHelpers.getField(InputEngine.getInstance(app), "nativeEngine");
        ReflectionHelpers.setField(InputEngine.getInstance(app), "nativeEngine", new FkEngineWrapper() {
            public boolean setKeyboardLayout(List<List<Key>> board, int width, int height, float gap) {
                rows.addAll(board);
                return super.setKeyboardLayout(board, width, height, gap);
            }
        });
        try {
            keyboard().layoutKeyboard();
        } finally {
            ReflectionHelpers.setField(InputEngine.getInstance(app), "nativeEngine", engine);
        }
        // Four rows reach the engine.
        assertEquals(4, rows.size());
        assertEquals(',', rows.get(3).get(0).getLabels()[0]);  // the bottom row: "," and "."
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void numberRowLabelsTakeTheThemesTextSizeInPixelsAsTheKeysDo() {
        // Under hdpi the number row controller must report the same preview text size as the
        // keyboard controller.
        assertEquals(activity.getKeyboardController().getPreviewTextSize(), new NumberRowController(activity).getPreviewTextSize());
    }

    @Test
    public void keyPressesPlayTheirKindsClipAtTheStoredVolumeAndVibrateAtTheStoredLevel() {
        // Volume 10 and vibration level 3 are written under the key names held in the manager's
        // static fields.
        SharedPreferences prefs = ReflectionHelpers.getField(SharedPreferenceManager.INSTANCE, "sharedPreferences");
        String volume = ReflectionHelpers.getStaticField(SharedPreferenceManager.class, "VOLUME");
        prefs.edit().putInt(volume, 10).putInt(ReflectionHelpers.getStaticField(SharedPreferenceManager.class, "VIBRATION_LEVEL"), 3).commit();
        tap("h", " ", "oneTwoThree", "1");
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(EffectsManager.INSTANCE, "mSoundPool"));
        // Letters and digits play default_a, space and the 123 key play default_b; volume 10 gives
        // full left volume 1.0, and level 3 gives an 87 ms vibration.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.default_a).size());  // letter, digit
        assertEquals(2, pool.getResourcePlaybacks(R.raw.default_b).size());  // space, "123"
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.default_a).get(0).leftVolume, 1e-6f);
        assertEquals(87, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // At volume 0 a digit adds no default_a playback.
        prefs.edit().putInt(volume, 0).commit();
        tap("2");
        assertEquals(2, pool.getResourcePlaybacks(R.raw.default_a).size());
    }
}

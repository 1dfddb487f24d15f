/*
 * Drives MainActivity under Robolectric the way a finger would, then checks the menu tab bar and
 * its font, keyboard, emoji and art panels. Each test first calls launch, or start, which also
 * types a space to bring up the tab bar. These set the shared activity and testArea fields that
 * every other helper reads. Keys are pressed by finding their label on the keyboard view, tabs by
 * the bar's item width, and grid cells through the RecyclerView children. Results that arrive
 * asynchronously are read by idling the main looper or polling the input text with waitFor.
 */
package com.prilanor.privirel.view;

import static com.prilanor.privirel.view.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.ArtHelper;
import com.prilanor.privirel.controller.EmojiHelper;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.fancytabbar.DrawableTabAdapter;
import com.prilanor.privirel.fancytabbar.FancyTabBar;
import com.prilanor.privirel.input.Candidate;
import com.prilanor.privirel.keylayout.KeyboardKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The menu tabs and their panels, used by touch on MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Set by launch, so any helper called before launch or start dereferences null.
     */
    private MainActivity activity;
    /**
     * The field the keyboard and the panels write into; waitForText compares its whole text.
     */
    private TextView testArea;

    /** Starts the app with storage granted and types a space, which brings the menu tab bar. */
    private void start() throws Exception {
        launch();
        type(" ");
        // Both conditions are needed: the bar can exist in the layout before the typed space makes
        // it shown.
        waitFor("the tab bar", () -> activity.findViewById(R.id.fancyTabBar) != null
                && activity.findViewById(R.id.fancyTabBar).isShown());
    }

    /** Starts the app with storage granted; the fresh candidate strip shows, still empty. */
    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission is already in place when setup
        // creates it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup() runs the activity through create, start and resume to a visible window, so views
        // have sizes when touched.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        testArea = (TextView) activity.findViewById(R.id.et_test_input_area);
        MainActivityTest.waitForStart(activity);
    }

    private View shown() {
        // The frame layout's first child is the panel now in front; tests check it for a panel's
        // view or a MultiView for the keyboard.
        return ((ViewGroup) activity.findViewById(R.id.frameLayout)).getChildAt(0);
    }

    /** A finger down and up at (x, y) of the view, with the frames a device draws meanwhile. */
    private void touch(View view, float x, float y) {
        int[] at = new int[2];
        // The event goes to the decor view, so the view-relative (x, y) is shifted by the view's
        // position in the window.
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        Canvas frame = canvas(window);
        // The window is drawn before the down and again before the up, so views whose layout or
        // hit areas are settled while drawing have current state when the touch arrives.
        window.draw(frame);
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t; the up is stamped t + 40, matching the 40 ms the
        // looper idles between them, a short press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        window.draw(frame);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click a release posts
    }

    private void touch(View view) {
        // Taps the centre: a 100 by 40 view is touched at (50, 20).
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static Canvas canvas(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // non-zero width and height.
        return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private void tab(int item) {
        FancyTabBar bar = (FancyTabBar) activity.findViewById(R.id.fancyTabBar);
        // Drawn first so getItemWidth reflects the bar as measured now; the tap then lands
        // mid-item, e.g. item 2 at width 100 is x = 250.
        bar.draw(canvas(bar));
        touch(bar, bar.getItemWidth() * (item + 0.5f), bar.getHeight() / 2f);
    }

    private void type(String text) {
        LRKeyboardView keyboard = activity.getKeyboardController().getKeyboardView();
        for (char c : text.toCharArray())
            for (KeyboardKey key : keyboard.getKeyboard().getKeys())
                if ((c == '\n' ? "return" : c == '\b' ? "delete" : String.valueOf(c)).contentEquals(key.label)) {
                    // Coordinates are relative to the keyboard view; integer halves of the key
                    // size give its centre.
                    touch(keyboard, key.xPosition + key.width / 2, key.yPosition + key.height / 2);
                    break;
                }
    }

    private void waitForText(String text) throws InterruptedException {
        waitFor("'" + text + "'", () -> text.equals(testArea.getText().toString()));
    }

    /** The text view the grid shows at cell i, after a layout pass. */
    private TextView cell(int grid, int i) {
        // Idling lets pending adapter and layout work run before a child is read. getChildAt takes
        // the i-th attached child, which equals the adapter position only while the list is
        // unscrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View item = ((RecyclerView) activity.findViewById(grid)).getChildAt(i);
        // The font, emoji and art rows use different layouts, so the first of these ids that is
        // visible in the row is its text. Null comes back if none is.
        for (int id : new int[] {R.id.art_text, R.id.emoji_icon_tv, R.id.emoji_icon, R.id.font_name}) {
            View view = item.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) return (TextView) view;
        }
        return null;
    }

    private int count(int grid) {
        // The adapter's item count, which can exceed the rows attached on screen.
        return ((RecyclerView) activity.findViewById(grid)).getAdapter().getItemCount();
    }

    private int checkMark(int font) {
        // The check mark is a sibling of the font name in the same row, so it is found through the
        // name's parent.
        return ((View) cell(R.id.fontRecyclerView, font).getParent()).findViewById(R.id.font_chosen).getVisibility();
    }

    /** Delete, then done (the Return key), on the panel shown. */
    private void deleteThenDone(String before) throws Exception {
        touch(shown().findViewById(R.id.ib_delete));
        // Expects delete to remove only the last character: " ab" waits for " a", then done
        // appends a newline, giving " a\n".
        waitForText(before.substring(0, before.length() - 1));
        touch(shown().findViewById(R.id.ib_done));
        waitForText(before.substring(0, before.length() - 1) + "\n");
    }

    @Test
    public void eachTabShowsItsThemedPanelAndTheKeyboardTabBringsTheKeyboardBack() throws Exception {
        start();
        tab(0);
        assertTrue(shown().findViewById(R.id.fontRecyclerView) != null);
        tab(2);
        TextView done = (TextView) shown().findViewById(R.id.ib_done);
        assertEquals(0xFFF2F2F7, done.getCurrentTextColor()); // the theme's Emoji_Return_Text_Color_Key
        tab(3);
        assertTrue(shown().findViewById(R.id.rv_artGrid) != null);
        tab(1);
        assertTrue(shown() instanceof MultiView);
    }

    @Test
    public void aChosenFontStylesTheWordsTypedAfterItUntilOffIsChosen() throws Exception {
        start();
        tab(0);
        assertEquals("Off", cell(R.id.fontRecyclerView, 0).getText().toString());
        assertEquals(View.VISIBLE, checkMark(0));
        touch(cell(R.id.fontRecyclerView, 1)); // Bold
        // Choosing a font returns to the keyboard panel at once.
        assertTrue(shown() instanceof MultiView);
        type("he ");
        waitForText(" \uD835\uDC21\uD835\uDC1E ");

        tab(0);
        // The check mark moves to the chosen row, and the Off row's mark is GONE rather than
        // INVISIBLE.
        assertEquals(View.VISIBLE, checkMark(1));
        assertEquals(View.GONE, checkMark(0));
        touch(cell(R.id.fontRecyclerView, 0));
        type("he ");
        // After Off, the same keys append plain text while the earlier styled word stays as it
        // was.
        waitForText(" \uD835\uDC21\uD835\uDC1E he ");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a recycled bitmap cannot be drawn, as on a device
    public void theTabBarCountsItsPaddingAndDrawsWithAnEmptyAdapterOrNone() throws Exception {
        start();
        FancyTabBar bar = (FancyTabBar) activity.findViewById(R.id.fancyTabBar);
        bar.draw(canvas(bar));
        int item = bar.getItemWidth();
        // A left padding of half an item shifts every tab right by that much.
        bar.setPadding(item / 2, 0, 0, 0);
        // With item width 100, padding is 50 and x is 148, inside the font tab's 50 to 150 span; a
        // bar ignoring padding would read 148 as tab 1.
        touch(bar, item / 2 + item - 2, bar.getHeight() / 2f); // the right end of the font tab
        assertTrue(shown().findViewById(R.id.fontRecyclerView) != null);

        // An empty adapter, then no adapter at all; drawing and tapping in both states must leave
        // the font panel in front.
        bar.setAdapter(new DrawableTabAdapter(new ArrayList<>(), new ColorDrawable()));
        bar.draw(canvas(bar));
        bar.setAdapter(null);
        touch(bar); // draws the window, then taps
        assertTrue(shown().findViewById(R.id.fontRecyclerView) != null);
    }

    @Test
    public void belowAndroid6TheFontTipRowIsNoFontToChoose() throws Exception {
        start();
        int sdk = Build.VERSION.SDK_INT;
        // Only the opening of the font tab runs at level 22; finally restores the real level even
        // if tab throws, so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            tab(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The last adapter item is tapped through its child index, which matches only while every
        // row is attached.
        touch(cell(R.id.fontRecyclerView, count(R.id.fontRecyclerView) - 1));
        // The font code stays -1, no toast appears and the panel stays open, so the last row acted
        // as no font.
        assertEquals(-1, SharedPreferenceManager.INSTANCE.getFontCode());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shown().findViewById(R.id.fontRecyclerView) != null);
    }

    @Test
    public void deleteWhileTheFreshStripShowsAddsNoControlCharacter() throws Exception {
        // Only launch: no space has been typed, so the fresh candidate strip is still showing.
        launch();
        assertTrue(activity.findViewById(R.id.candidateView).isShown());
        type("\b");
        // 100 ms lets anything the delete key posted reach the field before it is checked to be
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", testArea.getText().toString());
    }

    @Test
    public void emojiTabsShowTheirListsAtOnceAndATappedEmojiGoesInAndFirstInHistory() throws Exception {
        start();
        tab(2);
        waitFor("the first load", () -> count(R.id.rv_emojiGrid) > 0);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_emojiCategory);
        // Starts at 1, leaving child 0, the history tab, for after an emoji has been tapped.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // The expected list is looked up by the tab's tag before the tab is touched.
            List<String> emoji = EmojiHelper.INSTANCE.getEmojiTypes().get(tab.getTag());
            touch(tab);
            // read at once: a tab switch after the first load starts no reload
            assertEquals(tab.getTag() + "", emoji.size(), count(R.id.rv_emojiGrid));
            assertEquals(emoji.get(0), cell(R.id.rv_emojiGrid, 0).getText().toString());
        }
        String kaomoji = cell(R.id.rv_emojiGrid, 0).getText().toString();
        touch(cell(R.id.rv_emojiGrid, 0));
        // The tapped kaomoji is appended after the space that start typed.
        waitForText(" " + kaomoji);
        touch(tabs.getChildAt(0));
        assertEquals(kaomoji, cell(R.id.rv_emojiGrid, 0).getText().toString());
        deleteThenDone(" " + kaomoji);

        tab(1);
        tab(2);
        // Leaving for the keyboard and coming back reopens the emoji panel on the history tab.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_history)).isChecked());
    }

    @Test
    public void artTabsShowStaggeredPiecesAndATappedPieceGoesInAndIntoHistory() throws Exception {
        start();
        tab(3);
        // The art grid is staggered, not a uniform grid.
        assertTrue(((RecyclerView) shown().findViewById(R.id.rv_artGrid)).getLayoutManager() instanceof StaggeredGridLayoutManager);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_artCategory);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            touch(tab);
            String first = ArtHelper.INSTANCE.getArtTypes().get(tab.getTag()).get(0).getText();
            assertEquals(tab.getTag() + "", first, cell(R.id.rv_artGrid, 0).getText().toString());
        }
        String art = cell(R.id.rv_artGrid, 0).getText().toString();
        touch(cell(R.id.rv_artGrid, 0));
        waitForText(" " + art);
        touch(tabs.getChildAt(0));
        // History holds exactly the one piece tapped.
        assertEquals(1, count(R.id.rv_artGrid));
        assertEquals(art, cell(R.id.rv_artGrid, 0).getText().toString());
        deleteThenDone(" " + art);
    }

    @Test
    public void theEmojiBesideATaggedWordGoesInWhenTappedAndFirstInHistory() throws Exception {
        start();
        type("happy");
        CandidateView strip = (CandidateView) activity.findViewById(R.id.candidateView);
        // Waits until the strip shows "happy" as the first suggestion with an emoji candidate
        // among them.
        waitFor("happy with an emoji beside it", () -> strip.isShown() && !strip.suggestions.isEmpty()
                && "happy".equals(strip.suggestions.get(0).getText()) && emojiIn(strip.suggestions) != null);
        String emoji = emojiIn(strip.suggestions);
        Map<String, Float> drawnAt = new HashMap<>();
        // A canvas whose drawText records each text's x; drawing the strip through it shows where
        // the emoji was placed.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawnAt.put(text, x);
            }
        });
        // Taps 2 px right of the x the strip passed to drawText for the emoji.
        touch(strip, drawnAt.get(emoji) + 2, strip.getHeight() / 2f);
        // The emoji is added straight after the word, with no space between.
        waitForText(" happy" + emoji);
        assertEquals(emoji, EmojiHelper.INSTANCE.getEmojiHistroy().get(0));
        type(" ");
        waitForText(" happy" + emoji + " ");
    }

    @Test
    public void returnAfterASpaceStartsALineAndDeleteTakesAWholeEmoji() throws Exception {
        start();
        // '\n' presses return, so the expected text has a newline after "hi ".
        type("hi \nyo ");
        waitForText(" hi \nyo ");
        tab(2);
        waitFor("the first load", () -> count(R.id.rv_emojiGrid) > 0);
        // Switches to the category tab tagged "people".
        touch(activity.findViewById(R.id.rg_emojiCategory).findViewWithTag("people"));
        String emoji = cell(R.id.rv_emojiGrid, 0).getText().toString();
        assertEquals(2, emoji.length());  // one character of two UTF-16 units
        touch(cell(R.id.rv_emojiGrid, 0));
        touch(cell(R.id.rv_emojiGrid, 0));
        waitForText(" hi \nyo " + emoji + emoji);
        // One delete removes the whole last emoji, both UTF-16 units.
        touch(shown().findViewById(R.id.ib_delete));
        waitForText(" hi \nyo " + emoji);
    }

    private static String emojiIn(List<Candidate> candidates) {
        // Returns the first candidate of type 4, or null if none has it.
        for (Candidate c : candidates) if (c.getType() == 4) return c.getText();
        return null;
    }
}

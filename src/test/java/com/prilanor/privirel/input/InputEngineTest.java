/*
 * Robolectric tests of InputEngine's suggestions, corrections, swipe decoding and commits, driven
 * through typeText, chooseSuggestion, refreshAfterTap and refreshForSwipe. Setup clears the
 * InputEngine and LanguageManager singletons, starts the engine, joins the background threads that
 * start spawns and hands the engine the QWERTY key rows, so each test begins with an engine ready
 * to decode. Suggestions reach the test through a listener that stores the latest list, and
 * commits through a lambda that appends to sent. await polls both while running the main looper
 * and reading the engine's private updating flag under its lock. The last test checks
 * ZipUtils.unzip on its own.
 */
package com.prilanor.privirel.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.EmojiHelper;
import com.prilanor.privirel.controller.LanguageManager;
import com.prilanor.privirel.engine.FkEngineWrapper;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.model.Key;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** InputEngine wired as MainActivity wires it, with the keyboard geometry LRKeyboardView sends. */
@RunWith(RobolectricTestRunner.class)
public class InputEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each committed string in order, with "\b" standing for a deleted character; a thread-safe
     * list because it is appended by the commit callback and read by the test.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Latest list passed to onSuggestionsUpdated; volatile so a list set on another thread is seen
     * by the polling in await.
     */
    private volatile List<Candidate> shown;
    private InputEngine engine;
    private KeyboardLayout qwerty;

    @Before
    public void start() throws Exception {
        // Both singletons are cleared by reflection on their static instance field.
        for (Class<?> c : new Class<?>[]{InputEngine.class, LanguageManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null); // a new process each test
        }
        LanguageManager.init(app);
        // Threads alive before getInstance are recorded so that only the ones it starts, whose
        // default names begin with Thread-, are joined, each for up to 20 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        engine = InputEngine.getInstance(app);
        engine.setListeners(new SuggestionListener() {
            public void onSuggestionsUpdated(List<Candidate> suggestions) {
                shown = suggestions;
            }

            public void onHasPredictionChanged(boolean changed) {
            }
        }, (text, autoReplace) -> sent.add(text));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(20000); // the dictionary unpack and engine start
            }
        }
        // LRKeyboardView.layoutKeyboard: character keys row by row, up to the last key's row
        qwerty = new KeyboardLayout(app, R.xml.keyboard_qwerty);
        List<List<Key>> rows = new ArrayList<>();
        List<Key> row = null;
        List<KeyboardKey> keys = qwerty.getKeys();
        // rowPosition 1 opens a new row, each type 1 key becomes an engine Key with integer
        // geometry and its label's characters, and rowPosition 2 closes the row; the loop stops
        // once getRowCount rows are collected, so keys after the last row are never read.
        for (int i = 0; i < keys.size() && rows.size() < qwerty.getRowCount(); i++) {
            KeyboardKey k = keys.get(i);
            if (k.rowPosition == 1) row = new ArrayList<>();
            if (k.type == 1) {
                Key key = new Key();
                key.setX((int) k.xPosition);
                key.setY((int) k.yPosition);
                key.setWidth((int) k.width);
                key.setHeight((int) k.height);
                key.setLabels(k.label.toString().toCharArray());
                row.add(key);
            }
            if (k.rowPosition == 2) rows.add(row);
        }
        // The board height given to the engine is four row heights.
        engine.setKeyboardLayout(rows, qwerty.getScreenWidth(), qwerty.getRowHeight() * 4, qwerty.getKeyWidth());
    }

    /**
     * Centre of the first character key whose label is exactly that letter; a missing letter fails
     * the test.
     */
    private Point centre(char label) {
        for (KeyboardKey k : qwerty.getKeys()) {
            if (k.type == 1 && k.label.toString().equals(String.valueOf(label))) {
                return new Point(k.xPosition + k.width / 2, k.yPosition + k.height / 2);
            }
        }
        throw new AssertionError("no key " + label);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Space carries no point; letters are lower-cased only to find their key, so "T" is
            // placed on the t key while typeText still receives "T".
            Point at = c == ' ' ? null : centre(Character.toLowerCase(c));
            engine.typeText("" + c, "" + c, false, true, at); // MainActivity.commitKey
        }
    }

    /** Waits for the list that satisfies done, with no prediction pass running or queued. */
    private List<String> await(Predicate<List<String>> done) throws Exception {
        // The private lock and updating fields are read reflectively so that a list is accepted
        // only while no prediction pass is marked as running.
        Field lock = InputEngine.class.getDeclaredField("lock");
        Field updating = InputEngine.class.getDeclaredField("updating");
        lock.setAccessible(true);
        updating.setAccessible(true);
        // Ten-second deadline for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running pending main-looper tasks first lets posted suggestion updates arrive before
            // the state is read.
            ShadowLooper.idleMainLooper();
            boolean busy;
            synchronized (lock.get(engine)) {
                busy = updating.getBoolean(engine);
            }
            List<String> words = new ArrayList<>();
            for (Candidate c : shown == null ? new ArrayList<Candidate>() : shown) {
                // Dropping type 4 entries means done sees words only, so emoji entries never shift
                // the positions it checks.
                if (c.getType() != 4) words.add(c.getDisplayText()); // 4: an emoji beside its word
            }
            // A list is returned only once one has arrived, the engine is idle and done accepts
            // it; past the deadline the assertion fails showing the last words, otherwise it
            // sleeps 5 ms and retries.
            if (shown != null && !busy && done.test(words)) return words;
            assertTrue("suggestions stay " + words, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Finds a shown candidate by display text, emoji entries included.
     */
    private Candidate shownAs(String word) {
        for (Candidate c : shown) if (c.getDisplayText().equals(word)) return c;
        throw new AssertionError(word + " not shown");
    }

    @Test
    public void aTaggedWordBringsItsEmojiRightAfterIt() throws Exception {
        type("hel");
        await(w -> w.contains("hello"));
        // indexOf works here because shownAs returns the very object held in shown.
        int hello = shown.indexOf(shownAs("hello"));
        Candidate emoji = shown.get(hello + 1);
        assertEquals(4, emoji.getType());
        assertTrue(EmojiHelper.INSTANCE.getEmojisByTag("hello").contains(emoji.getText()));
    }

    @Test
    public void typingShowsWordsThatBeginWithTheTypedOneMostFrequentFirst() throws Exception {
        assertTrue(LanguageManager.getInstance().getLanguage("English(US)").isDownloaded());
        type("hel");
        // The first entry is the typed text itself; every other word must start with it, and help
        // must rank after it but ahead of hello.
        List<String> words = await(w -> !w.isEmpty() && w.get(0).equals("hel"));
        assertTrue(words.indexOf("help") > 0 && words.indexOf("help") < words.indexOf("hello"));
        for (String w : words) assertTrue(w, w.startsWith("hel"));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void spaceCommitsTheCorrectionOfAnUnknownWord() throws Exception {
        type("teh");
        // The typed unknown word is listed first and its correction second.
        assertEquals("the", await(w -> w.size() > 1 && w.get(0).equals("teh")).get(1));
        assertEquals(1, shown.get(0).getType()); // the typed word, offered back
        assertEquals(3, shown.get(1).getType()); // the correction a space commits
        type(" ");
        // The space commits the correction with a trailing space, after which the list empties.
        assertEquals("the ", sent.get(sent.size() - 1));
        await(List::isEmpty);
    }

    @Test
    public void correctionKeepsKnownLearnedAndBegunWordsAndTheTypedCase() throws Exception {
        // Checks that Teh is committed as The with its capital kept, that the known hello and the
        // begun word hel are committed unchanged, and that once teh has been chosen back, typing
        // teh again is no longer corrected.
        type("hello Teh hel teh");
        await(w -> !w.isEmpty() && w.get(0).equals("teh"));
        engine.chooseSuggestion(shownAs("teh"), true); // the reverted word is learned
        type("teh ");
        assertEquals(List.of(" ", "hello ", " ", "The ", " ", "hel ", "teh ", " ", "teh "), sent);
    }

    @Test
    public void choosingASuggestionCommitsItWithASpace() throws Exception {
        type("hel");
        await(w -> !w.isEmpty() && w.get(0).equals("hel"));
        engine.chooseSuggestion(shownAs("help"), true); // MainActivity.chooseSuggestion
        assertEquals(List.of("help "), sent);
        await(List::isEmpty);
    }

    @Test
    public void backspaceShortensTheWordUntilTheListEmptiesThenDeletesText() throws Exception {
        // One backspace turns help into hel; three more remove l, e and h, leaving no word, an
        // empty list and nothing committed, and only the fifth, with no word left, sends "\b".
        type("help");
        await(w -> !w.isEmpty() && w.get(0).equals("help"));
        engine.refreshAfterTap();
        assertTrue(await(w -> !w.isEmpty() && w.get(0).equals("hel")).contains("hello"));
        engine.refreshAfterTap();
        engine.refreshAfterTap();
        engine.refreshAfterTap();
        await(List::isEmpty);
        assertTrue(sent.isEmpty());
        engine.refreshAfterTap();
        assertEquals(List.of("\b"), sent);
    }

    @Test
    public void swipeOverHelloCommitsItAndOffersTheOthers() throws Exception {
        List<Point> path = new ArrayList<>();
        String letters = "hello";
        // Five evenly spaced samples per pair of letters run from one key's centre toward the
        // next, 4 pairs times 5 = 20 points, and o's centre then closes the path; the l to l pair
        // gives five points on one key.
        for (int i = 0; i + 1 < letters.length(); i++) {
            Point a = centre(letters.charAt(i));
            Point b = centre(letters.charAt(i + 1));
            for (int s = 0; s < 5; s++) {
                path.add(new Point(a.getX() + (b.getX() - a.getX()) * s / 5, a.getY() + (b.getY() - a.getY()) * s / 5));
            }
        }
        path.add(centre('o'));
        engine.refreshForSwipe(path); // MainActivity.onEngineInput
        List<String> words = await(w -> !w.isEmpty());
        // The swipe commits its best word with a space at once, lists it first and offers
        // alternatives after it.
        assertEquals("hello", words.get(0));
        assertTrue(words.toString(), words.size() > 1);
        assertEquals(List.of("hello "), sent);
    }

    @Test
    public void swipeOverNoLetterAsksToSwipeAgain() throws Exception {
        float y = qwerty.getRowHeight() * 3.5f; // the space bar's row
        engine.refreshForSwipe(List.of(new Point(100, y), new Point(150, y), new Point(200, y)));
        assertEquals(List.of("Please Swipe Again"), await(w -> !w.isEmpty()));
        // Type 6 marks the retry prompt, and nothing is committed.
        assertEquals(6, shown.get(0).getType());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void aSwipeWithNoPointsKeepsTheTypedWordsOfferedAndCommitsNothing() throws Exception {
        type("hel");
        await(w -> w.contains("help"));
        // An empty path leaves the list built from the typed hel in place.
        engine.refreshForSwipe(new ArrayList<Point>());
        assertTrue(await(w -> !w.isEmpty()).contains("help"));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void typedTextAndTheEnginesContextStayOutOfTheLog() throws Exception {
        // Letters with no key on the layout are typed with a null point.
        for (String c : new String[]{"ø", "ð"}) engine.typeText(c, c, false, true, null);
        await(w -> w.contains("øð"));
        engine.refreshAfterTap(); // a backspace reads the engine's context
        engine.typeText(" ", " ", false, true, null);
        await(List::isEmpty);
        // The backspace removed ð, so the space commits "ø ".
        assertEquals(List.of(" ", "ø "), sent);
        // No log message may contain the typed letter.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("ø"));
    }

    @Test
    public void anEngineThatAnswersNoWordOrFailsToStartIsTakenAsSuch() throws Exception {
        engine.nativeEngine = new FkEngineWrapper() { // answers as the native library may
            public String getCurrentWord() {
                return null;
            }

            public boolean initialize(String imagePath, boolean isSymbiosis) {
                return false;
            }
        };
        // With no current word the backspace must send "\b" and moveCursor must commit nothing,
        // and a failed initialize makes setLanguage return false.
        engine.refreshAfterTap(); // backspace with no word
        await(List::isEmpty);
        engine.moveCursor(false);
        await(List::isEmpty);
        assertEquals(List.of("\b"), sent);
        assertFalse(engine.setLanguage("English(US)"));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheArchivesFolder() throws Exception {
        File zip = new File(app.getFilesDir(), "t/a.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry inside the archive's folder and one whose ../ path points outside it.
            for (String name : new String[]{"d/in.txt", "../out.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        ZipUtils.unzip(zip.getPath());
        // The inner entry lands beside the archive under t/, while the escaping entry must not
        // appear in the files directory.
        assertTrue(new File(zip.getParentFile(), "d/in.txt").isFile());
        assertFalse(new File(app.getFilesDir(), "out.txt").exists());
    }
}

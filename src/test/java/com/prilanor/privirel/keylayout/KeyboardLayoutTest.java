/*
 * Robolectric tests, run with native graphics, of KeyboardLayout parsing and of a TrailManager
 * built from defaults. Each layout is built from an XML resource and examined through its key
 * list: labels, key types, positions and sizes relative to the screen width and row height, and
 * the special keys each page carries. The static layout-name helpers are checked on upper and
 * plain names, and a trail is recorded from synthetic touches, drawn, and its painted pixels
 * counted.
 */
package com.prilanor.privirel.keylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FancyApplication;

import org.cysarix.gesturetrails.trail.SetupWizard;
import org.cysarix.gesturetrails.trail.TrailManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardLayoutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Labels of every key in layout order, special keys included.
     */
    private static List<String> labels(KeyboardLayout layout) {
        List<String> out = new ArrayList<>();
        for (KeyboardKey key : layout.getKeys()) {
            out.add(String.valueOf(key.label));
        }
        return out;
    }

    /**
     * First key whose label equals the text exactly, or null when none does; contentEquals
     * compares against any CharSequence label.
     */
    private static KeyboardKey key(KeyboardLayout layout, String label) {
        for (KeyboardKey key : layout.getKeys()) {
            if (label.contentEquals(key.label)) return key;
        }
        return null;
    }

    @Test
    public void qwertyParsesRowsKeysAndSpecialKeys() {
        assertTrue(app instanceof FancyApplication);
        KeyboardLayout qwerty = new KeyboardLayout(app, R.xml.keyboard_qwerty);

        assertEquals(4, qwerty.getRowCount());
        KeyboardKey q = qwerty.getKeys().get(0);
        assertEquals("q", q.label.toString());
        assertEquals("q", q.displayLabel.toString());
        assertEquals(1, q.type);
        float width = app.getResources().getDisplayMetrics().widthPixels;
        // The first row holds ten keys, so each is a tenth of the screen width within 1 px, and
        // the second key starts where the first ends.
        assertEquals(width / 10, q.width, 1f);
        assertEquals(0f, q.xPosition, 0.01f);
        KeyboardKey w = qwerty.getKeys().get(1);
        assertEquals(q.width, w.xPosition, 1f);
        assertEquals(qwerty.getRowHeight(), q.height, 0.01f);

        List<String> labels = labels(qwerty);
        for (char c = 'a'; c <= 'z'; c++) {
            assertTrue("missing " + c, labels.contains(String.valueOf(c)));
        }
        assertEquals("delete", qwerty.getDeleteKey().label.toString());
        assertNotNull(key(qwerty, " "));
        KeyboardKey shift = key(qwerty, "leftShift");
        assertNotNull(shift);
        // Shift is a type 3 key, as is the abc switch key on the number page.
        assertEquals(3, shift.type);
        assertNotNull(key(qwerty, "oneTwoThree"));
        assertNotNull(key(qwerty, "return"));
        // the space row is the last one
        assertEquals(3 * qwerty.getRowHeight(), key(qwerty, " ").yPosition, 0.01f);
        // Setting shift on a freshly built layout must report true.
        assertTrue(qwerty.setShifted(true));
    }

    @Test
    public void symbolPagesParseWithTheirSwitchKeys() {
        KeyboardLayout num = new KeyboardLayout(app, R.xml.keyboard_symbols_num);
        KeyboardLayout others = new KeyboardLayout(app, R.xml.keyboard_symbols_others);

        assertTrue(labels(num).contains("1"));
        assertEquals(3, key(num, "abc").type);
        assertNotNull(key(num, "oneTwoThree1"));
        assertNotNull(key(others, "oneTwoThree"));
        assertNotNull(key(others, "abc"));
        assertNotNull(num.getDeleteKey());
        assertNotNull(others.getDeleteKey());
    }

    @Test
    public void layoutNameRulesAnswerFromTheGeneratedXmlTable() {
        // toggleUpperSuffix adds _Upper or strips it and returns null for an empty name;
        // hasUpperLayout is true for both forms of a name that has an upper page and false for
        // QWERTY and for null.
        assertEquals("Gujarati_Upper", KeyboardLayout.toggleUpperSuffix("Gujarati"));
        assertEquals("Gujarati", KeyboardLayout.toggleUpperSuffix("Gujarati_Upper"));
        assertNull(KeyboardLayout.toggleUpperSuffix(""));

        assertTrue(KeyboardLayout.hasUpperLayout("Gujarati"));
        assertTrue(KeyboardLayout.hasUpperLayout("Gujarati_Upper"));
        assertFalse(KeyboardLayout.hasUpperLayout("QWERTY"));
        assertFalse(KeyboardLayout.hasUpperLayout(null));
    }

    @Test
    public void trailManagerFromDefaultConfigRecordsAndDrawsATouchTrail() throws Exception {
        // A null config is passed, so the wizard's defaults apply.
        TrailManager trails = new SetupWizard(null, app.getResources().getDisplayMetrics().density, 0).build(app);
        assertTrue(trails.isEmpty());

        // Ten moves 10 ms apart, each 15 px right and 8 px down, run from (20, 20) to (170, 100).
        long t = SystemClock.uptimeMillis();
        trails.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            trails.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        assertFalse(trails.isEmpty());

        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        trails.draw(new Canvas(bitmap));
        // Every pixel of the 200x120 bitmap is visited; more than 50 non-transparent pixels count
        // as a drawn trail.
        int painted = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 120; y++) {
                if (bitmap.getPixel(x, y) != 0) painted++;
            }
        }
        assertTrue("trail pixels: " + painted, painted > 50);
    }
}

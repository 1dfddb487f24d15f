/*
 * Checks the data the app bundles, through the helper singletons: FontHelper lists fonts and
 * converts text, EmojiHelper and ArtHelper group entries by category and keep bounded histories,
 * and DBManager.init copies and upgrades the databases. Fonts are set through FontHelper or
 * directly through SharedPreferenceManager, then read back through transFont. The history tests
 * rely on each test starting with empty histories. The last two tests change a database's version
 * on disk and call init again, to see whether it copies the file again or upgrades it in place.
 */
package com.prilanor.privirel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilanor.privirel.Constant;
import com.prilanor.privirel.art.ArtEntry;
import com.prilanor.privirel.font.FontItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The bundled fonts, emoji and emoji art, as FancyApplication installs them at start. */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {

    /**
     * The Robolectric application; the DBManager tests pass it to init and take the database path
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fontsListEnabledOnesAndTranslateTheChosenOne() {
        List<String> names = new ArrayList<>();
        for (FontItem font : FontHelper.INSTANCE.getFonts()) names.add(font.getCode() + " " + font.getName());
        // Each entry prints as code and name, in list order, with -1 meaning Off.
        assertEquals("[-1 Off, 1 Bold, 2 Sans Bold, 3 Monospace, 4 Circled, 5 Fullwidth]", names.toString());

        FontHelper.INSTANCE.setFont(1);
        assertEquals(1, SharedPreferenceManager.INSTANCE.getFontCode());
        // Font 1 turns each letter into a surrogate pair, so "Hello" doubles in length, while the
        // space, digit and punctuation pass through unchanged.
        assertEquals("\uD835\uDC07\uD835\uDC1E\uD835\uDC25\uD835\uDC25\uD835\uDC28 1!", FontHelper.INSTANCE.transFont("Hello 1!"));
        FontHelper.INSTANCE.setFont(-1);
        assertEquals("Hello", FontHelper.INSTANCE.transFont("Hello"));

        // The code is written straight to preferences, as a restart would find it;
        // restoreFontTranslation must rebuild the mapping from that stored code.
        SharedPreferenceManager.INSTANCE.setFontCode(4);
        FontHelper.INSTANCE.restoreFontTranslation();
        assertEquals("\u24BD\u24D4\u24DB\u24DB\u24DE", FontHelper.INSTANCE.transFont("Hello"));
        // Turns the font back off so the chosen font does not carry into other checks.
        FontHelper.INSTANCE.setFont(-1);
    }

    @Test
    public void emojiByCategoryAndByTag() {
        for (Constant.EmojiCategory category : Constant.EmojiCategory.values()) {
            List<String> emoji = EmojiHelper.INSTANCE.getEmojiTypes().get(category.getName());
            // HISTORY is expected to be null or empty because nothing has been used yet; every
            // other category must have entries.
            assertEquals(category.getName(), category != Constant.EmojiCategory.HISTORY, emoji != null && !emoji.isEmpty());
        }
        List<String> people = EmojiHelper.INSTANCE.getEmojiTypes().get("people");
        assertTrue(people.contains("😀"));
        assertFalse("Support=0 is not listed", people.contains("🫠"));
        List<String> kaomoji = EmojiHelper.INSTANCE.getEmojiTypes().get("kaomoji");
        assertTrue("sorted by width", kaomoji.indexOf("(^_^)") < kaomoji.indexOf("┬─┬ノ( º _ ºノ)"));

        List<String> happy = EmojiHelper.INSTANCE.getEmojisByTag("Happy");
        assertTrue(happy.contains("😀") && happy.contains("(^_^)"));
        // An unknown tag gives null, not an empty list.
        assertNull(EmojiHelper.INSTANCE.getEmojisByTag("nosuchtag"));
    }

    @Test
    public void emojiHistoryIsNewestFirstWithoutDuplicatesWithinItsBound() {
        EmojiHelper.INSTANCE.addEmojiHistory("😀");
        EmojiHelper.INSTANCE.addEmojiHistory("😂");
        // Adding an emoji again moves it to the front rather than adding a second copy: after 😀,
        // 😂, 😀 the list is [😀, 😂].
        EmojiHelper.INSTANCE.addEmojiHistory("😀");
        List<String> history = EmojiHelper.INSTANCE.getEmojiHistroy();
        assertEquals("😀", history.get(0));
        assertEquals("😂", history.get(1));
        assertEquals(1, Collections.frequency(history, "😀"));

        // This makes 262 distinct entries (😀, 😂, h0 to h259) and the bound is 256, so the newest
        // 256, h259 down to h4, remain.
        for (int i = 0; i < 260; i++) EmojiHelper.INSTANCE.addEmojiHistory("h" + i);
        history = EmojiHelper.INSTANCE.getEmojiHistroy();
        assertEquals(256, history.size());
        assertEquals("h259", history.get(0));
        assertEquals("h4", history.get(255));
    }

    @Test
    public void artByCategoryAndHistory() {
        for (Constant.ArtCategory category : Constant.ArtCategory.values()) {
            List<ArtEntry> art = ArtHelper.INSTANCE.getArtTypes().get(category.getName());
            assertEquals(category.getName(), category != Constant.ArtCategory.HISTORY, art != null && !art.isEmpty());
        }
        ArtEntry love = ArtHelper.INSTANCE.getArtTypes().get("love").get(1);
        // The bound is 32. There are 34 distinct entries, and a32 is added again last, so the
        // result is a32, love, then a31 down to a2.
        for (int i = 0; i < 33; i++) ArtHelper.INSTANCE.addArtHistory(art("a" + i));
        ArtHelper.INSTANCE.addArtHistory(love);
        ArtHelper.INSTANCE.addArtHistory(art("a32"));
        List<ArtEntry> history = ArtHelper.INSTANCE.getArtHistroy();
        assertEquals(32, history.size());
        assertEquals("a32", history.get(0).getText());
        assertEquals(love.getText(), history.get(1).getText());
        // The history keeps the whole stored entry, including the height that the bundled art had,
        // not just its text.
        assertEquals(5, history.get(1).getHeight());
        assertEquals("a2", history.get(31).getText());
    }

    @Test
    public void initCopiesAgainOnlyWhenAVersionDiffers() {
        EmojiHelper.INSTANCE.addEmojiHistory("🔑");
        // The versions have not changed, so init must leave the existing data and the history in
        // place.
        DBManager.INSTANCE.init(app);
        assertEquals("[🔑]", EmojiHelper.INSTANCE.getEmojiHistroy().toString());

        SQLiteDatabase art = DBManager.INSTANCE.getDbByFile("emojiart.sqlite");
        // A version that differs from the bundled one makes the next init copy the file again,
        // which clears the history and restores version 7.
        art.setVersion(3);
        art.close();
        DBManager.INSTANCE.init(app);
        assertTrue(EmojiHelper.INSTANCE.getEmojiHistroy().isEmpty());
        art = DBManager.INSTANCE.getDbByFile("emojiart.sqlite");
        assertEquals(7, art.getVersion());
        art.close();
    }

    @Test
    public void privirelDbUpgradeAddsTheLaterColumns() {
        // Flags 0 opens the database read-write without creating it, so privirel.db must already
        // exist from application start; it is rebuilt with only the name column at version 6.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("privirel.db").getPath(), null, 0);
        db.execSQL("CREATE TABLE ParseAsset (name TEXT)");
        db.setVersion(6);
        db.close();
        DBManager.INSTANCE.init(app);
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("privirel.db").getPath(), null, 0);
        Cursor c = db.rawQuery("select * from ParseAsset", null);
        // The upgrade to version 8 must add tapFx and then shareCount, in that order, after the
        // existing column.
        assertEquals("[name, tapFx, shareCount]", Arrays.toString(c.getColumnNames()));
        assertEquals(8, db.getVersion());
        c.close();
        db.close();
    }

    /**
     * Sets only the text; every other field stays at its default.
     */
    private static ArtEntry art(String text) {
        ArtEntry entry = new ArtEntry();
        entry.setText(text);
        return entry;
    }
}

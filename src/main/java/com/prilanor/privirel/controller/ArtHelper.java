/*
 * Loads emoji-art entries from a SQLite file into an in-memory map grouped by category, and keeps
 * a capped, de-duplicated history table in the same file. Each public method opens the database
 * through DBManager by file name, runs its queries, and closes the cursor and database in a
 * finally block. Errors are logged rather than thrown, so callers get partial or empty results.
 * `init` must run before `getArtTypes` returns any entries. `addArtHistory` removes any row with
 * the same text, inserts the new one, and then trims the table back to its limit.
 */
package com.prilanor.privirel.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.art.ArtEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton: the one INSTANCE holds the category map for the whole process.
 */
public enum ArtHelper {
  INSTANCE;

  /**
   * Maps category name to its entries; a key can still map to null if loading fails after the
   * category query but before that category's list is built.
   */
  private Map<String, List<ArtEntry>> artData = new HashMap<>();
  /**
   * Largest number of history rows kept; it is checked after every insert.
   */
  private static final int HISTORY_ART_LIMIT = 32;

  /**
   * Calling this again re-runs the queries and replaces each category's list; keys from an earlier
   * load that no longer exist in the table stay in the map.
   */
  public void init() {
    initArtData();
  }

  /**
   * Returns the live field itself, so callers see later loads and any changes they make affect
   * this map.
   */
  public Map<String, List<ArtEntry>> getArtTypes() {
    return artData;
  }

  /**
   * Works in two passes: it first collects the distinct categories as keys, then runs one
   * parameterised query per key to build that key's list.
   */
  private void initArtData() {
    SQLiteDatabase db = null;
    Cursor c = null;
    try {
      db = DBManager.INSTANCE.getDbByFile("emojiart.sqlite");
      // Without a database the map is left as it was, which is empty on a first call.
      if (db == null) {
        return;
      }
      // type
      c = db.rawQuery("select distinct Category from EmojiArt", null);
      while (c.moveToNext()) {
        String type = c.getString(c.getColumnIndex("Category"));
        // Null placeholder, so the second pass has every key to iterate over before any list
        // exists.
        artData.put(type, null);
      }
      c.close();
      // art data
      for (String key : artData.keySet()) {
        c = db.rawQuery("select Emoji,Height from EmojiArt where Category = ?", new String[] {key});
        List<ArtEntry> value = new ArrayList<>();
        while (c.moveToNext()) {
          String emoji = c.getString(c.getColumnIndex("Emoji"));
          int height = c.getInt(c.getColumnIndex("Height"));
          ArtEntry data = new ArtEntry();
          data.setText(emoji);
          // The category name goes into the tag.
          data.setHeight(height);
          data.setTag(key);
          value.add(data);
        }
        // Replacing the value of an existing key does not change the key set, so this put does not
        // disturb the keySet iteration it runs inside.
        artData.put(key, value);
        c.close();
      }
    } catch (Exception e) {
      // An exception here stops the loop, and categories not yet reached keep their null
      // placeholder.
      FkLog.error("e: " + e.getLocalizedMessage());
    } finally {
      // Closes the last cursor only if it is still open, which happens when an exception
      // interrupts a loop before its own close call.
      try {
        if (c != null) {
          if (!c.isClosed()) {
            c.close();
          }
        }
        if (db != null) {
          db.close();
        }
      } catch (Exception e) {
        FkLog.error(e.getLocalizedMessage());
      }
    }
  }

  /**
   * Returns history entries with the highest id first; unlike the category entries, these get no
   * tag.
   */
  public List<ArtEntry> getArtHistroy() {
    SQLiteDatabase db = null;
    Cursor c = null;
    List<ArtEntry> artEntries = new ArrayList<>();
    try {
      db = DBManager.INSTANCE.getDbByFile("emojiart.sqlite");
      if (db == null) {
        // Callers get an empty list, never null, when the database is missing or a query fails.
        return artEntries;
      }
      c = db.rawQuery("select Emoji,Height from EmojiArtHistory order by id desc", null);
      while (c.moveToNext()) {
        String emoji = c.getString(c.getColumnIndex("Emoji"));
        int height = c.getInt(c.getColumnIndex("Height"));
        ArtEntry data = new ArtEntry();
        data.setText(emoji);
        data.setHeight(height);
        artEntries.add(data);
      }
    } catch (Exception e) {
      FkLog.error("e: " + e.getLocalizedMessage());
    } finally {
      try {
        if (c != null) {
          if (!c.isClosed()) {
            c.close();
          }
        }
        if (db != null) {
          db.close();
        }
      } catch (Exception e) {
        FkLog.error(e.getLocalizedMessage());
      }
    }
    return artEntries;
  }

  public void addArtHistory(ArtEntry artEntry) {
    SQLiteDatabase db = null;
    try {
      db = DBManager.INSTANCE.getDbByFile("emojiart.sqlite");
      if (db == null) {
        return;
      }
      // Deleting rows with the same text first means a repeated entry moves to the newest id
      // instead of appearing twice. For example, re-adding an entry already present keeps the
      // count the same.
      deleteRepeatArtHistory(artEntry, db);
      ContentValues values = new ContentValues();
      values.put("Emoji", artEntry.getText());
      values.put("Height", artEntry.getHeight());
      db.insert("EmojiArtHistory", null, values);
      // check history art count
      checkArtHistory(db);
    } catch (Exception e) {
      FkLog.error("e: " + e.getLocalizedMessage());
    } finally {
      try {
        if (db != null) {
          db.close();
        }
      } catch (Exception e) {
        FkLog.error(e.getLocalizedMessage());
      }
    }
  }

  /**
   * Matches on the Emoji text only, so an entry with the same text but a different height is also
   * removed.
   */
  private void deleteRepeatArtHistory(ArtEntry artEntry, SQLiteDatabase db) {
    db.delete("EmojiArtHistory", "Emoji=?", new String[] {artEntry.getText()});
  }

  private void checkArtHistory(SQLiteDatabase db) {
    Cursor c = null;
    int history = 0;
    try {
      c = db.rawQuery("select count(*) as cursum from EmojiArtHistory", null);
      if (c.moveToFirst()) {
        history = c.getInt(c.getColumnIndex("cursum"));
      }
    } finally {
      try {
        if (c != null) {
          if (!c.isClosed()) {
            c.close();
          }
        }
      } catch (Exception e) {
        FkLog.debug("EmojiArtHistory cursor close.");
      }
    }
    // Strictly greater, so 32 rows are allowed. With 32 rows and a new, distinct entry, the count
    // becomes 33 and the row with the smallest id is deleted, leaving 32.
    if (history > HISTORY_ART_LIMIT) {
      deletexpireArtHistory(db);
    }
  }

  /**
   * Removes exactly one row, the one with the smallest id.
   */
  private void deletexpireArtHistory(SQLiteDatabase db) {
    int minId = getMinidArtHistory(db);
    db.delete("EmojiArtHistory", "id=?", new String[] {String.valueOf(minId)});
  }

  private int getMinidArtHistory(SQLiteDatabase db) {
    Cursor c = null;
    // Stays 0 if the query returns no row; the only caller runs this when the count is above the
    // limit, so a row exists.
    int minId = 0;
    try {
      c = db.rawQuery("select min(id) minid from EmojiArtHistory", null);
      if (c.moveToFirst()) {
        minId = c.getInt(c.getColumnIndex("minid"));
      }
    } finally {
      try {
        if (c != null) {
          if (!c.isClosed()) {
            c.close();
          }
        }
      } catch (Exception e) {
        FkLog.debug("EmojiArtHistory cursor close.");
      }
    }
    return minId;
  }
}

/*
 * Loads the emoji catalog from emoji.sqlite into two in-memory maps and keeps a recent-use history
 * in the same database. init fills a category-to-emojis map and a tag-to-emojis map in one pass
 * over the table, then orders the kaomoji category by rendered width using the emoji cell's text
 * paint. The tag and category lookups read only those maps, so they return nothing useful before
 * init. The history methods open and close the database on each call; adding an entry removes
 * earlier copies of that emoji and trims the table back to its limit.
 */
package com.prilanor.privirel.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum EmojiHelper {
    INSTANCE;

    /**
     * Category to emojis in query order, except kaomoji, which is re-sorted by width; values are
     * null only between the two passes of initEmojiData.
     */
    private Map<String, List<String>> emojiData;
    /**
     * Tags are keys exactly as stored in the database, while getEmojisByTag lowercases its query
     * before looking up.
     */
    private Map<String, List<String>> emojiTagData;
    private static final int HISTORY_EMOJI_LIMIT = 256;

    EmojiHelper() {
        emojiData = new HashMap<>();
        emojiTagData = new HashMap<>();
    }

    public void init(Context context) {
        initEmojiData(context);
    }

    public Map<String, List<String>> getEmojiTypes() {
        return emojiData;
    }

    /**
     * 根据tag获取emoji列表
     */
    public List<String> getEmojisByTag(String tag) {
        // Returns null for an unknown tag and throws on a null tag; the list returned is the map's
        // own list.
        return emojiTagData.get(tag.toLowerCase());
    }

    /**
     * 根据emoji获取对应tag列表
     */
    public List<String> getTagsByEmoji(String emoji) {
        // Scans every tag list linearly; the order of the result follows HashMap iteration and is
        // unspecified.
        List<String> tags = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : emojiTagData.entrySet()) {
            if (e.getValue().contains(emoji)) {
                tags.add(e.getKey());
            }
        }
        return tags;
    }

    /**
     * 获得emoji符号类型
     */
    public String getCategoryByEmoji(String emoji) {
        // Returns the first category whose list contains the emoji, or null when none does.
        for (Map.Entry<String, List<String>> e : emojiData.entrySet()) {
            if (e.getValue().contains(emoji)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Two passes: first every distinct category is collected, including those with no supported
     * rows, which end up with empty lists; then each category's supported emojis and their tags
     * are loaded. If the database cannot be opened, both maps stay empty and nothing is sorted.
     */
    private void initEmojiData(Context context) {
        String dbFileName = "emoji.sqlite";
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile(dbFileName);
        if (db != null) {
            Cursor c = db.rawQuery("select distinct Category from ExpressionWithTag", null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String category = c.getString(c.getColumnIndex("Category"));
                        // Null placeholder; the second loop replaces it. Re-putting an existing
                        // key is not a structural change, so iterating keySet while doing so does
                        // not fail.
                        emojiData.put(category, null);
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                } finally {
                    c.close();
                }
            }

            for(String item: emojiData.keySet()) {
                String sql = "select Emoji,Tag from ExpressionWithTag where Category = ? AND Support = 1";
                List<String> emojis = new ArrayList<>();

                c = db.rawQuery(sql, new String[]{String.valueOf(item)});
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            String emoji = c.getString(c.getColumnIndex("Emoji"));
                            emojis.add(emoji);

                            String tag = c.getString(c.getColumnIndex("Tag"));
                            // An emoji with several tags is appended to each tag's list; one
                            // listed under two categories is appended twice.
                            if (tag != null && !tag.isEmpty()) {
                                List<String> tags = transTagToList(tag);
                                for (String t : tags) {
                                    if (emojiTagData.containsKey(t)) {
                                        List<String> v = emojiTagData.get(t);
                                        v.add(emoji);
                                    } else {
                                        List<String> v = new ArrayList<>();
                                        v.add(emoji);
                                        emojiTagData.put(t, v);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        FkLog.error(e.getLocalizedMessage());
                    } finally {
                        c.close();
                    }
                }

                if (emojiData != null) {
                    emojiData.put(item, emojis);
                }
            }
            // The database can be closed here because sortKaomoji works only on the in-memory
            // lists.
            db.close();
            sortKaomoji(context);
        }
    }

    /**
     * 将tag（存于数据库中的数据格式）转化成List<Tag>
     * @param tag  例： “{anger},{bitter},{falling down}”
     * @return  例： List<String>
     */
    private List<String> transTagToList(String tag) {
        // Each comma-separated piece loses its first and last character. A piece shorter than two
        // characters throws, and the caller's catch then ends that category's row loop.
        String[] tagSplit = tag.split(",");
        List<String> result = new ArrayList<>();
        for (String t : tagSplit) {
            t = t.substring(1, t.length() - 1);  // 去掉 “{ }”， 例： {anger} -> anger
            result.add(t);
        }
        return result;
    }

    private void sortKaomoji(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated only to borrow its TextPaint, so measured widths use the font and
        // size the emoji cells display with.
        View kaomojiLayout = inflater.inflate(R.layout.emoji_item, null);
        TextView textView = kaomojiLayout.findViewById(R.id.emoji_icon);
        final TextPaint paint = textView.getPaint();

        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {  // 此处元素为 Kaomoji 字符串
                String str0 = (String) o1;
                String str1 = (String) o2;
                return compareWidth(str0, str1);
            }

            int compareWidth(String str0, String str1) {
                float s0 = paint.measureText(str0); // 字符串显示宽度(像素)
                // The integer division truncates to whole pixels: 42.37 px gives 4237 / 100 = 42,
                // so sub-pixel differences compare as equal and those strings keep their database
                // order under the stable sort.
                int width0 = Math.round(s0 * 100) / 100;
                float s1 = paint.measureText(str1);
                int width1 = Math.round(s1 * 100) / 100;
                return width0 - width1;
            }
        };

        try {
            // Sorts the map's list in place; with no "kaomoji" category the null list throws, and
            // the exception is only logged.
            Collections.sort(emojiData.get("kaomoji"), comparator);
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
    }

    /////////////////////////////////
    ///    emoji histroy model
    /////////////////////////////////
    public List<String> getEmojiHistroy() {
        // Newest first by descending id; an unopenable database gives an empty list.
        List<String> data = new ArrayList<>();
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {
            String sql = "select Emoji from EmojiHistory order by id desc";
            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String emoji = c.getString(c.getColumnIndex("Emoji"));
                        data.add(emoji);
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                } finally {
                    c.close();
                }
            }
            db.close();
        }
        return data;
    }

    public void addEmojiHistory(String emoji) {
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {
            // Deleting any existing row for the emoji first keeps each emoji in the history at
            // most once.
            deleteRepeatEmojiHistory(emoji, db);

            ContentValues values = new ContentValues();
            values.put("Emoji", emoji);
            String tableName = "EmojiHistory";

            db.insert(tableName, null, values);
            checkEmojiHistory(db);
            db.close();
        }

    }

    private void deleteRepeatEmojiHistory(String emoji, SQLiteDatabase db) {
        String whereClause = "Emoji=?";
        String whereArgs[] = {emoji};
        db.delete("EmojiHistory", whereClause, whereArgs);
    }

    /**
     * Removes at most one row per call; an insert into a full 256-row table makes 257, and the
     * lowest id is dropped back to 256. Re-adding an existing emoji deletes then inserts, so the
     * count does not grow.
     */
    private void checkEmojiHistory(SQLiteDatabase db) {
        int emojiCount = 0;
        String sql = "select count(*) as cursum from EmojiHistory";
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    emojiCount = c.getInt(c.getColumnIndex("cursum"));
                }
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            } finally {
                c.close();
            }
        }
        if (emojiCount > HISTORY_EMOJI_LIMIT) {
            deletexpireEmojiHistory(db);
        }
    }

    private void deletexpireEmojiHistory(SQLiteDatabase db) {
        String whereClause = "id=?";
        // The smallest id is the oldest entry under the descending-id order getEmojiHistroy uses.
        String whereArgs[] = {String.valueOf(getMinidEmojiHistory(db))};
        db.delete("EmojiHistory", whereClause, whereArgs);
    }

    private int getMinidEmojiHistory(SQLiteDatabase db) {
        int result = 0;
        String sql = "select min(id) minid from EmojiHistory";

        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    result = c.getInt(c.getColumnIndex("minid"));
                }
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            } finally {
                c.close();
            }
        }
        return result;
    }

    public boolean isKaomoji(String emoji) {
        boolean isKaomoji = false;
        String category = null;
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {

            // Queries the database directly instead of the maps and takes the category of the
            // first matching row; false if the emoji is absent or the database cannot be opened.
            Cursor c = db.rawQuery("select Category from ExpressionWithTag where Emoji = ?", new String[]{String.valueOf(emoji)});

            if(c != null) {
                try {
                    if(c.moveToFirst()) {
                        category =  c.getString(c.getColumnIndex("Category"));
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                }finally {
                    c.close();
                }
            }
            db.close();
            if (category != null && category.equals(Constant.EmojiCategory.KAOMOJI.getName())){
                isKaomoji = true;
            }
        }
        return isKaomoji;
    }
}

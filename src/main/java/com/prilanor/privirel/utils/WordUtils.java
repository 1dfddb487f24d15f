package com.prilanor.privirel.utils;

public class WordUtils {

    /**
     * Returns the text before the cursor without its last word and the blanks after that word,
     * e.g. ("hello world ", 12) gives "hello " and ("word", 4) gives "".
     */
    public static String trimLastWord(String text, int cursor) {
        if (text == null) {
            return "";
        }
        // The cursor is clamped into 0..length, so out-of-range values are accepted.
        int end = Math.max(0, Math.min(cursor, text.length()));
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // Word breaks follow Character.isWhitespace, so tabs and newlines separate words too.
        while (end > 0 && !Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Eight upper-case hex digits AARRGGBB without '#', leading zeros kept, e.g. 0x0A00FF00 gives
     * "0A00FF00".
     */
    public static String toHexColor(int argb) {
        // %08X prints the int as unsigned hex, so values with alpha 0x80 or more still give eight
        // digits.
        return String.format("%08X", argb);
    }
}

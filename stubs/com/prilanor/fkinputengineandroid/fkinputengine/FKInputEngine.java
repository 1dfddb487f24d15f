// Stands in for the native input engine FKInputEngine (com.prilanor.fkinputengineandroid), a JNI
// library that cannot be had. Written from the app's callers: one engine state behind the static
// calls (a handle is only a token), a word list with counts read from <dir>/<dicName>.dat (UTF-8
// "word<TAB>count" lines), completion by frequency, correction by edit distance and swipe decoding
// over the keys handed to setKeyBoardData. Every call holds the class lock and none throws.
package com.prilanor.fkinputengineandroid.fkinputengine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FKInputEngine {
    private static final int MAX_WORDS = 5;
    private static final int SAMPLES = 24;
    private static final String USER_WORDS = "user_words.txt";

    private static long lastHandle;
    private static String dicName;
    private static String dictDir;
    /** Lower-case words, most frequent first, then the learned ones. */
    private static List<String> words = new ArrayList<>();
    private static Map<String, Integer> counts = new HashMap<>();
    private static Set<String> userWords = new LinkedHashSet<>();
    private static boolean autoCorrection;
    private static boolean autoCapitalization;
    /** The text before the cursor that the engine knows of. */
    private static final StringBuilder context = new StringBuilder();
    private static final List<TouchPoint> swipePath = new ArrayList<>();
    /** Kept across engines: the app sends it at layout time, maybe before the first engine. */
    private static KeyData[] keys = new KeyData[0];

    public static synchronized long initEngine() {
        clear();
        return ++lastHandle;
    }

    public static synchronized void destroyEngine(long handle) {
        clear();
    }

    private static void clear() {
        dicName = null;
        dictDir = null;
        words = new ArrayList<>();
        counts = new HashMap<>();
        userWords = new LinkedHashSet<>();
        context.setLength(0);
        swipePath.clear();
    }

    public static synchronized void setLanguage(long handle, String code) {
        dicName = code;
    }

    /** Loads <dir>/<dicName>.dat and the words learned before; false when there is no word list. */
    public static synchronized boolean loadDict(long handle, String dir) {
        List<String> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        if (dir == null || dicName == null || !read(new File(dir, dicName + ".dat"), list, map)) {
            return false;
        }
        list.sort((a, b) -> map.get(b) - map.get(a));
        words = list;
        counts = map;
        dictDir = dir;
        userWords = new LinkedHashSet<>();
        List<String> learned = new ArrayList<>();
        if (read(new File(dir, USER_WORDS), learned, new HashMap<>())) {
            for (String word : learned) {
                learnUserWord(handle, word, false);
            }
        }
        return true;
    }

    private static boolean read(File file, List<String> list, Map<String, Integer> map) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split("\t");
                String word = parts[0].trim().toLowerCase(Locale.ROOT);
                if (word.isEmpty() || map.containsKey(word)) {
                    continue;
                }
                try {
                    map.put(word, parts.length > 1 ? Math.max(1, Integer.parseInt(parts[1].trim())) : 1);
                    list.add(word);
                } catch (NumberFormatException e) {
                    // a malformed line is skipped
                }
            }
        } catch (IOException e) {
            return false;
        }
        return !list.isEmpty();
    }

    /** Writes the learned words beside the word list. */
    public static synchronized void saveData(long handle) {
        if (dictDir == null || userWords.isEmpty()) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dictDir, USER_WORDS)), StandardCharsets.UTF_8)) {
            for (String word : userWords) {
                out.write(word + "\n");
            }
        } catch (IOException e) {
            // nothing saved; the words stay learned for this engine
        }
    }

    /** A learned word is known from then on: offered, and never corrected. */
    public static synchronized boolean learnUserWord(long handle, String word, boolean secondOrder) {
        String lower = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        if (lower.isEmpty()) {
            return false;
        }
        if (!counts.containsKey(lower)) {
            counts.put(lower, 1);
            words.add(lower);
            userWords.add(lower);
        }
        return true;
    }

    public static synchronized void setAutoCorrectionEnabled(long handle, boolean enabled) {
        autoCorrection = enabled;
    }

    /** When enabled, offered words follow the typed case: Capitalised or ALL CAPS. */
    public static synchronized void setAutoCapitalizationEnabled(long handle, boolean enabled) {
        autoCapitalization = enabled;
    }

    public static synchronized void setKeyBoardData(long handle, KeyData[] data, int availWidth, int availHeight) {
        keys = data == null ? new KeyData[0] : data.clone();
    }

    public static synchronized void setInputContext(long handle, String text) {
        context.setLength(0);
        context.append(text == null ? "" : text);
    }

    public static synchronized String getContextText(long handle, int maxLength) {
        int start = maxLength < 0 ? 0 : Math.max(0, context.length() - maxLength);
        return context.substring(start);
    }

    /** The run of non-blank characters right before the cursor; never null. */
    public static synchronized String getCurrentWord(long handle) {
        int start = context.length();
        while (start > 0 && !Character.isWhitespace(context.charAt(start - 1))) {
            start--;
        }
        return context.substring(start);
    }

    public static synchronized boolean isStartOfSentence(long handle) {
        String before = context.substring(0, context.length() - getCurrentWord(handle).length()).trim();
        return before.isEmpty() || ".!?".indexOf(before.charAt(before.length() - 1)) >= 0;
    }

    /**
     * A blank commits the word before it, if any, with the blank (autoCorrection set), the word
     * replaced by its correction when auto-correction finds one; any other character is added to
     * the word.
     */
    public static synchronized void inputCharacter(long handle, String c, TouchPoint point, InputResponse out) {
        if (c == null || c.isEmpty() || out == null) {
            return;
        }
        String word = getCurrentWord(handle);
        if (!Character.isWhitespace(c.charAt(0))) {
            context.append(c);
            return;
        }
        String[] parts = split(word);
        List<String> fixes = plain(word) ? corrections(parts[1]) : new ArrayList<>();
        String committed = autoCorrection && !fixes.isEmpty() ? parts[0] + fixes.get(0) + parts[2] : word;
        context.setLength(context.length() - word.length());
        context.append(committed).append(c);
        out.autoCorrection = true;
        out.deleteString = word;
        out.insertString = committed + c;
    }

    public static synchronized void inputString(long handle, String text, boolean changed) {
        context.append(text == null ? "" : text);
    }

    /** Replaces the current word with the suggestion and a space. */
    public static synchronized void inputSuggestion(long handle, Suggestion suggestion, InputResponse out) {
        if (out == null) {
            return;
        }
        String word = getCurrentWord(handle);
        String text = suggestion == null || suggestion.suggestionString == null ? "" : suggestion.suggestionString + " ";
        context.setLength(context.length() - word.length());
        context.append(text);
        out.deleteString = word;
        out.insertString = text;
    }

    /** Removes the character before the cursor; the app passes the word as it will be after it. */
    public static synchronized void deleteString(long handle, String remaining, InputResponse out) {
        deleteCharacter(handle, true, out);
    }

    public static synchronized void deleteCharacter(long handle, boolean changed, InputResponse out) {
        if (context.length() > 0) {
            context.setLength(context.length() - 1);
        }
    }

    /**
     * For a non-empty current word: the word itself first (type 0 when a correction stands beside
     * it), then its corrections, the first one to be auto-committed, or the words it begins, most
     * frequent first. No word, no suggestions.
     */
    public static synchronized Suggestion[] getSuggestions(long handle) {
        String word = getCurrentWord(handle);
        if (word.isEmpty()) {
            return new Suggestion[0];
        }
        String[] parts = split(word);
        List<String> found = plain(word) ? corrections(parts[1]) : new ArrayList<>();
        boolean fix = autoCorrection && !found.isEmpty();
        if (plain(word) && parts[2].isEmpty()) {
            found.addAll(completions(parts[1]));
        }
        List<Suggestion> out = new ArrayList<>();
        out.add(new Suggestion(word, fix ? 0 : 1, false));
        for (String w : found) {
            out.add(new Suggestion(parts[0] + w + parts[2], 1, fix && out.size() == 1));
        }
        return out.toArray(new Suggestion[0]);
    }

    /** [leading marks, letters, trailing marks] of a word, e.g. "(teh)," gives "(", "teh", "),". */
    private static String[] split(String word) {
        int start = 0;
        int end = word.length();
        while (start < end && !Character.isLetter(word.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetter(word.charAt(end - 1))) {
            end--;
        }
        return new String[]{word.substring(0, start), word.substring(start, end), word.substring(end)};
    }

    /** Only words of letters (with marks around them) are completed or corrected: no @, #, digits. */
    private static boolean plain(String word) {
        String core = split(word)[1];
        return !core.isEmpty() && core.chars().allMatch(Character::isLetter)
                && word.indexOf('@') < 0 && word.indexOf('#') < 0;
    }

    private static List<String> completions(String core) {
        String lower = core.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String w : words) {
            if (out.size() < MAX_WORDS && w.length() > lower.length() && w.startsWith(lower)) {
                out.add(typedCase(core, w));
            }
        }
        return out;
    }

    /**
     * Known words within one edit (two for words past four letters), best first by count less a
     * fixed price per edit; none for a known word or one that other words begin with.
     */
    private static List<String> corrections(String core) {
        String lower = core.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if (lower.length() < 2 || counts.containsKey(lower) || !completions(core).isEmpty()) {
            return out;
        }
        int max = lower.length() <= 4 ? 1 : 2;
        Map<String, Double> score = new HashMap<>();
        for (String w : words) {
            int d = Math.abs(w.length() - lower.length()) > max ? max + 1 : distance(lower, w);
            if (d <= max) {
                score.put(w, Math.log(counts.get(w)) - 5.0 * d);
            }
        }
        return best(score, core);
    }

    /** Edits between two words: insertions, deletions, substitutions and swaps of neighbours. */
    private static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0 || j == 0) {
                    d[i][j] = i + j;
                    continue;
                }
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }

    private static List<String> best(Map<String, Double> score, String typed) {
        List<String> ranked = new ArrayList<>(score.keySet());
        ranked.sort((a, b) -> Double.compare(score.get(b), score.get(a)));
        List<String> out = new ArrayList<>();
        for (String w : ranked.subList(0, Math.min(MAX_WORDS, ranked.size()))) {
            out.add(typedCase(typed, w));
        }
        return out;
    }

    private static String typedCase(String typed, String word) {
        if (!autoCapitalization || typed.isEmpty() || !Character.isUpperCase(typed.charAt(0))) {
            return word;
        }
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.ROOT))) {
            return word.toUpperCase(Locale.ROOT);
        }
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    public static synchronized void beginSwipeSession(long handle) {
        swipePath.clear();
    }

    public static synchronized void appendSwipePoints(long handle, TouchPoint[] points) {
        for (TouchPoint point : points == null ? new TouchPoint[0] : points) {
            if (point != null) {
                swipePath.add(new TouchPoint(point.x, point.y));
            }
        }
    }

    /**
     * Words best first for the swipe path: the first letter's key under the first point, the last
     * letter's under the last, and the path close to the line through the word's keys. Inserts
     * nothing; an empty array when no word fits.
     */
    public static synchronized Suggestion[] endSwipeSession(long handle) {
        List<Suggestion> out = new ArrayList<>();
        for (String word : decode()) {
            out.add(new Suggestion(word, 1, false));
        }
        swipePath.clear();
        return out.toArray(new Suggestion[0]);
    }

    private static List<String> decode() {
        Map<Character, float[]> centres = new HashMap<>();
        float widths = 0;
        int letters = 0;
        for (KeyData key : keys) {
            if (key != null && Character.isLetter(key.label)) {
                centres.put(Character.toLowerCase(key.label), new float[]{key.x + key.width / 2f, key.y + key.height / 2f});
                widths += key.width;
                letters++;
            }
        }
        if (swipePath.isEmpty() || letters == 0) {
            return new ArrayList<>();
        }
        float unit = widths / letters;
        Set<Character> first = keysAt(swipePath.get(0));
        Set<Character> last = keysAt(swipePath.get(swipePath.size() - 1));
        List<float[]> path = new ArrayList<>();
        for (TouchPoint p : swipePath) {
            path.add(new float[]{p.x, p.y});
        }
        float[][] drawn = resample(path);
        Map<String, Double> score = new HashMap<>();
        for (String w : words) {
            if (w.length() < 2 || !first.contains(w.charAt(0)) || !last.contains(w.charAt(w.length() - 1))) {
                continue;
            }
            List<float[]> line = new ArrayList<>();
            for (int i = 0; i < w.length() && line != null; i++) {
                float[] centre = centres.get(w.charAt(i));
                if (centre == null) {
                    line = null;
                } else if (i == 0 || w.charAt(i) != w.charAt(i - 1)) {
                    line.add(centre);
                }
            }
            if (line != null) {
                float[][] ideal = resample(line);
                double d = 0;
                for (int k = 0; k < SAMPLES; k++) {
                    d += Math.hypot(drawn[k][0] - ideal[k][0], drawn[k][1] - ideal[k][1]);
                }
                d /= SAMPLES * unit;
                if (d <= 1.5) {
                    score.put(w, Math.log(counts.get(w)) - 6.0 * d);
                }
            }
        }
        return best(score, "");
    }

    /** Letters of the keys whose rectangle, grown by a quarter of its size, holds the point. */
    private static Set<Character> keysAt(TouchPoint p) {
        Set<Character> out = new LinkedHashSet<>();
        for (KeyData key : keys) {
            if (key != null && Character.isLetter(key.label)
                    && Math.abs(p.x - (key.x + key.width / 2f)) <= key.width * 0.75f
                    && Math.abs(p.y - (key.y + key.height / 2f)) <= key.height * 0.75f) {
                out.add(Character.toLowerCase(key.label));
            }
        }
        return out;
    }

    /** SAMPLES points spread evenly along the polyline. */
    private static float[][] resample(List<float[]> line) {
        double total = 0;
        for (int i = 1; i < line.size(); i++) {
            total += Math.hypot(line.get(i)[0] - line.get(i - 1)[0], line.get(i)[1] - line.get(i - 1)[1]);
        }
        float[][] out = new float[SAMPLES][];
        int seg = 0;
        double walked = 0;
        for (int k = 0; k < SAMPLES; k++) {
            double target = total * k / (SAMPLES - 1);
            double len = 0;
            while (seg + 1 < line.size()) {
                len = Math.hypot(line.get(seg + 1)[0] - line.get(seg)[0], line.get(seg + 1)[1] - line.get(seg)[1]);
                if (walked + len >= target || seg + 2 == line.size()) {
                    break;
                }
                walked += len;
                seg++;
            }
            float[] a = line.get(seg);
            float[] b = line.get(Math.min(seg + 1, line.size() - 1));
            float t = len == 0 ? 0 : (float) Math.min(1, (target - walked) / len);
            out[k] = new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
        }
        return out;
    }
}

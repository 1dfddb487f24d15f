/*
 * Drives word entry and suggestions for the keyboard over the native engine wrapper. typeText,
 * deleteCharacter, moveCursor and chooseSuggestion feed the engine and pass committed text to the
 * TextSink. Each of them may then ask for new predictions, which run as a PredictionTask on a
 * Bolts background thread; the task fills the shared suggestions array, turns it into candidates
 * and reports them through the SuggestionListener. Native call sequences are bracketed by
 * isAvailable(-1) and isReady(). setListeners must come first: it stores both callbacks and starts
 * the thread that prepares dictionaries and initializes the engine, and prediction requests are
 * ignored until that succeeds.
 */
package com.prilanor.privirel.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bolts.Task;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.EmojiHelper;
import com.prilanor.privirel.controller.LanguageManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.engine.FkEngineWrapper;
import com.prilanor.privirel.engine.TextEdit;
import com.prilanor.privirel.model.Key;
import com.prilanor.privirel.model.Language;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.StreamUtils;
import com.prilanor.privirel.utils.WordUtils;
import com.prilanor.privirel.utils.ZipUtils;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class InputEngine {
    private static InputEngine instance = null;
    /**
     * Stored once by getInstance as the application context; used for the files directory and for
     * copying assets.
     */
    private static Context appContext = null;
    /**
     * Auto-corrected form of the word being typed; rebuilt in typeText and cleared when a
     * correction is reverted.
     */
    private String correctedWord;
    private String lastTypedWord;
    private long lastSelectionTime;

    /**
     * Singleton accessor method.
     *
     * @param context Provide a context object if an instance has not yet been initialized.
     * @return Returns a singleton instance.
     */
    public static synchronized InputEngine getInstance(Context context) {
        // The context argument only matters on the first call; later calls return the same
        // instance.
        if (null == instance) {
            appContext = context.getApplicationContext();
            instance = new InputEngine();
        }
        return instance;
    }

    private String logTag = "FancyInputEngine";
    /**
     * Shared with PredictionTask, which calls it from its background thread.
     */
    FkEngineWrapper nativeEngine = new FkEngineWrapper();
    /**
     * Latest engine suggestions, replaced by PredictionTask and read by buildCandidates and
     * chooseSuggestion; it starts empty, so both loops first run zero times.
     */
    Suggestion[] suggestions = new Suggestion[0];
    /**
     * Set by initFramework and cleared by reset; while false, updatePredictions returns at once.
     */
    private boolean initialized = false;
    /**
     * True when the last prediction request carried swipe points; refreshAfterTap uses it to
     * choose between moveCursor and deleteCharacter, and choosing an emoji clears it.
     */
    private boolean swiping = false;

    /**
     * Guarded by lock: updating is true while a PredictionTask runs, and pendingUpdate records a
     * request that arrived in the meantime.
     */
    private boolean updating;
    private boolean pendingUpdate;


    SuggestionListener listener;
    private TextSink textSink;
    /**
     * Gates candidate building after taps; swipe results are built regardless.
     */
    boolean predictionsEnabled = true;
    private boolean autoCorrectEnabled = true;
    private boolean autoCorrected;
    /**
     * Gates the sentence-start reports sent to the listener through onHasPredictionChanged.
     */
    boolean showPredictions = true;
    private boolean spaceEnabled = true;
    /**
     * When set, a swiped word is inserted into the engine but not committed to the text sink.
     */
    boolean skipAutoSpace = false;
    /**
     * Last sentence-start state read from the engine, passed to the listener.
     */
    boolean hasWordBreak = false;
    /**
     * Makes the next typed character bypass auto-correction; set after a reverted correction and
     * cleared by the next fixed insert.
     */
    boolean skipNextCorrection;


    /**
     * Guards updating and pendingUpdate, which are shared between callers of updatePredictions and
     * the background task.
     */
    private final Object lock = new Object();

    /**
     * Both callbacks are stored before the thread starts because input and prediction calls use
     * them; dictionary extraction and native setup then run off the caller's thread.
     */
    public void setListeners(final SuggestionListener listener, final TextSink textSink) {
        this.listener = listener;
        this.textSink = textSink;

        Thread thread = new Thread (
                new Runnable()
                {
                    public void run() {
                        initialize();
                        setLanguage(SharedPreferenceManager.INSTANCE.getLanguage());
                    }
                }
        );
        thread.start();
    }

    public void reset() {
        // Saves the user dictionary before destroying the native engine; does nothing if the
        // engine was never initialized.
        if (initialized) {
            // save user dict
            nativeEngine.isAvailable(-1);
            nativeEngine.save();
            nativeEngine.isReady();

            nativeEngine.destroy();
            initialized = false;
        }
    }

    /**
     * Makes sure the English(US) dictionary is unpacked, then selects English if the current
     * language's files are missing, so initFramework has a dictionary to load.
     */
    final void initialize() {
        // prepare English dic
        String language = "English(US)";
        loadLanguageIfNeeded(language);

        // get current refresh language status
        LanguageManager.getInstance().refreshDownloadStatus();
        Language currentLanguage = LanguageManager.getInstance().getCurrentLanguage();
        if (currentLanguage != null && !currentLanguage.isDownloaded()) {
            LanguageManager.getInstance().selectLanguage(language);
        }
    }

    /**
     * Extracts the language's bundled zip only when the language manager reports it as not
     * downloaded.
     */
    private void loadLanguageIfNeeded(String language) {
        if (!LanguageManager.getInstance().isLanguageDownloaded(LanguageManager.getInstance().getLanguage(language))) {
            downloadLanguage(language);
        }
    }


    private boolean initFramework() {
        // Set true up front and then ANDed with each step, so any failing setup call, native
        // initialize included, leaves the engine uninitialized.
        initialized = true;
        // The same directory is used both to start the engine and to load its dictionary.
        String dir = appContext.getFilesDir().getPath() + "/" + LanguageManager.getInstance().getCurrentLanguage().getDirName();
        boolean initRet = nativeEngine.initialize(dir, true);
        if (initRet) {
            FkLog.info("Framework initialisation successd");
            nativeEngine.isAvailable(-1);
            initialized &= nativeEngine.setLanguage(LanguageManager.getInstance().getCurrentLanguage().getDicName());
            initialized &= nativeEngine.loadDictionary(dir);
            initialized &= nativeEngine.setAutoCorrection(true, true);
            initialized &= nativeEngine.setAutoCapitalization(true, true);
            nativeEngine.isReady();
        } else {
            FkLog.info("Framework initialisation failed");
            initialized = false;
        }
        return initialized;

    }

    /**
     * An empty or null name returns false without touching the engine; otherwise the language is
     * selected, the old engine is saved and destroyed, and a fresh one is initialized for the new
     * language.
     */
    public boolean setLanguage(String currentLanguage) {
        if (TextUtils.isEmpty(currentLanguage)) {
            return false;
        }
        LanguageManager.getInstance().selectLanguage(currentLanguage);
        reset();

        return initFramework();

    }

    public String getCurrentWord() {
        nativeEngine.isAvailable(-1);
        String word = nativeEngine.getCurrentWord();
        nativeEngine.isReady();
        // Callers use the result's length directly, so null becomes an empty string.
        return word == null ? "" : word;
    }

    /**
     * Feeds each character of charCode through the engine one at a time; empty input and the
     * delete key are ignored here.
     */
    public void typeText(String keyTag, String charCode, boolean rawInput, boolean updatePrediction, Point point) {
        if (TextUtils.isEmpty(charCode) || TextUtils.equals(keyTag, "delete")) {
            return;
        }
        // Get input key.
        for (int i=0; i < charCode.length(); i++) {
            char key = charCode.charAt(i);

            if (' ' == key) { // Space key: add to input buffer.
                // A space is sent to the sink right away, without auto-replace, before the engine
                // sees it.
                textSink.insertText(" ", false);
            }
            // Read before the engine takes this character, so corrections and commits work on the
            // word as it was.
            String currentWord = getCurrentWord();

            // Get touch point and key info.
            InputResponse response = new InputResponse();
            // A missing point is passed as (-1, -1).
            TouchPoint pt = new TouchPoint(-1, -1);
            if (point != null) {
                pt.x = point.getX();
                pt.y = point.getY();
            }

            // Typing inside an e-mail address bypasses auto-correction
            boolean isClearWord = currentWord.length() == 0;
            boolean isEmail = (key == '@') && !isClearWord;
            if (!isEmail && key == '.') {
                int atIndex = currentWord.indexOf("@");
                isEmail = atIndex != -1 && atIndex != 0;
            }

            nativeEngine.isAvailable(-1);
            // Insert character through the engine.
            if (!rawInput && autoCorrectEnabled && !skipNextCorrection && !isEmail && !";:".contains(String.valueOf(key))) {
                response = nativeEngine.insertCharacter(key, pt);
                if (response == null) {
                    // A null response returns early, after the paired isReady().
                    nativeEngine.isReady();
                    return;
                }
                if (response.autoCorrection) {
                    lastTypedWord = currentWord;
                    StringBuilder correctedWord = new StringBuilder(currentWord);
                    // Example: current word "teh", deleteString "teh" and insertString "the " give
                    // "", then "the ", and dropping the last character leaves "the"; a
                    // deleteString longer than the word removes nothing.
                    if (response.deleteString.length() > 0 && response.deleteString.length() <= correctedWord.length()) {
                        correctedWord.delete(correctedWord.length() - response.deleteString.length(), correctedWord.length());
                    }

                    correctedWord.append(response.insertString);
                    if (correctedWord.length() > 0) {
                        correctedWord.deleteCharAt(correctedWord.length() - 1);
                    }
                    this.correctedWord = correctedWord.toString();
                } else if (charCode.equals(" ")) {
                    commitText(" ", " ");
                }

            } else {
                nativeEngine.insertFixedString(String.valueOf(key), true);
                // The fixed insert uses up any skip set after a reverted correction.
                skipNextCorrection = false;
            }

            // Update object states.
            if (showPredictions) {
                hasWordBreak = nativeEngine.isStartOfSentence();
            }
            nativeEngine.isReady();

            autoCorrected = response.autoCorrection;
            // The engine's replacement text is committed against the word read before this
            // character.
            if (!rawInput && autoCorrected) {
                commitText(response.insertString, currentWord);
            }

            // take effect immediately
            if (showPredictions) {
                listener.onHasPredictionChanged(hasWordBreak);
            }
            // Trigger prediction update.
            if (updatePrediction) {
                FkLog.info("updatePredictionsInBackgroundAndRefreshUI from userHasTappedKey");
                refreshPredictions();
            }

        }
    }

    /**
     * After a swipe, a tap removes the swiped word instead of a single character.
     */
    public void refreshAfterTap() {
        if (swiping) {
            moveCursor(false);
        } else {
            deleteCharacter();
        }
    }

    /**
     * Removes the end of the current word from the engine's buffer and then requests new
     * predictions; nothing is sent to the TextSink here.
     */
    public void moveCursor(boolean delSpace) {
        String currentWord = getCurrentWord();
        nativeEngine.isAvailable(-1);
        // The length of the word's last part (all of a word with no blank), plus one for a space
        // when delSpace is set.
        int numRemove = currentWord.length();
        if (delSpace) {
            numRemove += 1;
        }
        if (currentWord.length() > 0) {
            String trimmedText = WordUtils.trimLastWord(currentWord, currentWord.length());
            numRemove -= trimmedText.length();
        }
        nativeEngine.removeCharacters(numRemove, 0, false);

        nativeEngine.isReady();
        refreshPredictions();
    }
    /**
     * With no current word, the sink gets a backspace; in every case the engine is given the word
     * minus its last character.
     */
    public void deleteCharacter() {
        boolean ret = isPredictionReady();
        if (!ret) {
            return;
        }
        String currentWord = getCurrentWord();
        nativeEngine.isAvailable(-1);
        if (currentWord.length() == 0) {
            textSink.insertText("\b", false);
        }
        // Example: "cat" gives prefix "ca", while a one-letter word gives an empty prefix because
        // index stays 0.
        int index = 0;
        if (currentWord.length() - 1 > 0) {
            index = currentWord.length() - 1;
        }
        String prefix = currentWord.substring(0, index);
        final InputResponse response = nativeEngine.deleteText(prefix);
        nativeEngine.isReady();

        // A reverted correction makes the next typed character skip auto-correction.
        if (response != null && response.deleteReversion) {
            // In this case, we need to revert the last autocorrected delete.
            // Perform the revert.
            revertAutoCorrect(response);
        }
        FkLog.info("updatePredictionsInBackgroundAndRefreshUI from deleteACharacterNearCursor");
        currentWord = nativeEngine.getCurrentWord();
        String contextBuffer = nativeEngine.getContextBuffer();
        // With no word left but text before the cursor, the strip is cleared at once instead of
        // asking for predictions.
        if (TextUtils.isEmpty(currentWord) && !TextUtils.isEmpty(contextBuffer)) {
            if (showPredictions) {
                hasWordBreak = nativeEngine.isStartOfSentence();
                listener.onHasPredictionChanged(hasWordBreak);
            }
            listener.onSuggestionsUpdated(new ArrayList<Candidate>());
        } else {
            refreshPredictions();
        }
    }

    private boolean isPredictionReady() {
        // Always reports ready.
        return true;
    }

    /**
     * Applies a tapped candidate. Revert entries are learned, emoji entries are inserted as they
     * are, and other entries are matched by string against the current engine suggestions.
     * needReview asks for new predictions afterwards.
     */
    public void chooseSuggestion(Candidate sug, boolean needReview) {
        String wordCharCode = sug.getText();

        FkLog.info("userHasChosenSuggestion");
        if (sug.getType() == 1) {
            // Reverted word: strip the surrounding quotes
            wordCharCode = wordCharCode.substring(1, wordCharCode.length()-1);
            learnWord(wordCharCode, false);
        }

        // If suggestion is from emoji
        if (sug.getType() == 4) {
            String currentWord = getCurrentWord();
            nativeEngine.isAvailable(-1);
            nativeEngine.insertFixedString(wordCharCode, true);
            nativeEngine.isReady();

            // The current word and the emoji are committed together.
            commitText(currentWord + wordCharCode, currentWord);
            EmojiHelper.INSTANCE.addEmojiHistory(wordCharCode);
            swiping = false;
            isPredictionReady();
            if (needReview) {
                refreshPredictions();
            }
        } else {
            // Find the suggestion we are inputting in engine
            for (Suggestion ss : suggestions) {
                String inputString = ss.suggestionString;
                // Only the first engine suggestion whose string equals the candidate text is used;
                // if none matches, nothing is inserted.
                if (!wordCharCode.equals(inputString)) {
                    continue;
                }

                // Insert the suggestion through the engine.
                String currentWord = getCurrentWord();
                nativeEngine.isAvailable(-1);
                TextEdit suggestionInsert = nativeEngine.insertSuggestion(ss);
                nativeEngine.isReady();

                // A null TextEdit falls back to inserting the suggestion string plus a space as
                // fixed text.
                if (suggestionInsert != null) {
                    lastSelectionTime = System.currentTimeMillis();
                    commitText(suggestionInsert.getInsertText(), currentWord);
                    isPredictionReady();

                } else {
                    // Backup: Insert the selectedSuggestion string.
                    String input = inputString + " ";
                    nativeEngine.isAvailable(-1);
                    nativeEngine.insertFixedString(input, true);
                    nativeEngine.isReady();


                    commitText(input, currentWord);
                    isPredictionReady();
                }

                if (needReview) {
                    refreshPredictions();
                }
                break;
            }
        }
        // Cleared in every case, even when no suggestion matched.
        autoCorrected = false;
    }

    public void onWordChanged(String text) {
    }

    /**
     * Resets the auto-correction state after a delete reversion.
     */
    private boolean revertAutoCorrect(final InputResponse response) {
        FkLog.info("revertAutoCorrectedWordIfNecessary");

        skipNextCorrection = false;

        // Reset for next revert
        skipNextCorrection = true;
        // Clears the remembered correction so it cannot be applied again; the returned flag is
        // always true.
        autoCorrected = false;
        lastTypedWord = "";
        correctedWord = "";

        return skipNextCorrection;
    }

    private String formatForType(int type, String label) {

        String returnMe = label;

        // Only type 0 (revert) labels are wrapped in double quotes; for example, teh becomes
        // "teh".
        if (type == 0) {
            returnMe = String.format("\"%s\"", label);
            FkLog.info("displayTextForType Revert");

        }

        return returnMe;

    }

    /**
     * Resets the engine's swipe input context, then sends the text to the sink; a null currentWord
     * is read from the engine first.
     */
    void commitText(String string, String currentWord) {
        FkLog.info("inputFancyText");

        // Reset swipe input context
        nativeEngine.isAvailable(-1);
        nativeEngine.resetInputContext("");
        nativeEngine.isReady();

        if (currentWord == null) {
            currentWord = getCurrentWord();
        }
        // Words starting with @ or # are sent with autoReplace false, all others with true.
        if (currentWord == null || (!currentWord.startsWith("@") && !currentWord.startsWith("#"))) {
            textSink.insertText(string, true);
        } else {
            textSink.insertText(string, false);
        }

        isPredictionReady();
    }


    public void refreshForSwipe(List<Point> points) {
        FkLog.info("updatePredictionsInBackgroundAndRefreshUIwithSwipe");

        updatePredictions(points);
    }

    public void refreshPredictions() {
        updatePredictions(null);
    }


    /**
     * Coalesces requests: while a task runs, further calls only set pendingUpdate, and
     * finishPendingUpdate starts one more task when the running one ends. Example: three taps
     * during one running task lead to exactly one extra update.
     */
    private void updatePredictions(List<Point> points) {
        if (!initialized) {
            return;
        }
        // Set before the lock, so refreshAfterTap sees the latest request kind even when this call
        // is only queued.
        swiping = points != null;

        synchronized (lock) {
            if (updating) {
                FkLog.error("It's already updating, so omit...");

                pendingUpdate = true;
                return;
            }

            // Reset the update pending flag.
            pendingUpdate = false;
            updating = true;
        }
        Task.callInBackground(new PredictionTask(this, swiping, points));
    }

    /**
     * Maps engine suggestions to candidate types: engine type 0 becomes type 1 with quoted text,
     * auto-commit becomes 3, engine type 2 becomes 7, and all others become 2.
     */
    final List<Candidate> buildCandidates() {
        // Convert engine suggestions into candidates
        List<Candidate> sugCandidates = new ArrayList<>();
        for (Suggestion sug : suggestions) {
            Candidate suggest = new Candidate();

            FkLog.verbose("type: " + sug.suggestionType);

            suggest.setDisplayText(sug.suggestionString);
            suggest.setText(sug.suggestionString);
            if (sug.suggestionType == 0) { // Revert
                suggest.setText(formatForType(sug.suggestionType, sug.suggestionString));
                suggest.setType(1);
            } else if (sug.shouldAutoCommit) {
                suggest.setType(3);
            } else if (sug.suggestionType == 2) {
                suggest.setType(7);
            }else {
                suggest.setType(2);
            }

            sugCandidates.add(suggest);
        }

        List<Candidate> candidates = new ArrayList<>();
        List<Candidate> emojis = new ArrayList<>();

        // Get emojis for top 3 suggestions
        List<String> topEmojis;
        List<String> additionalEmoji = new ArrayList<>();
        for (int i = 0 ; i < sugCandidates.size(); i++) {
            Candidate suggestion = sugCandidates.get(i);
            candidates.add(suggestion);

            // Example: suggestions love, like, live with tag emojis [A, B], [A, C] and [] give
            // love, A, like, live, B, C; A appears once, and the other emojis go to the end.
            if (i < 3) {
                topEmojis = emojisForTag(suggestion.getDisplayText());
                addEmojiCandidates(topEmojis, suggestion, candidates, emojis, additionalEmoji);
            }
        }

        candidates.addAll(emojis);

        return candidates;
    }

    private List<String> emojisForTag(String tag) {
        return EmojiHelper.INSTANCE.getEmojisByTag(tag);
    }

    /**
     * The first unseen emoji of a tag goes right after its suggestion and other unseen ones go to
     * the additional list; accepted removes duplicates across all suggestions.
     */
    private void addEmojiCandidates(List<String> emojiStrings,
                                    Candidate suggest,
                                    List<Candidate> candidates,
                                    List<Candidate> additional,
                                    List<String> accepted) {
        if (emojiStrings != null && emojiStrings.size() > 0) {
            int sz = emojiStrings.size();
            String sug = emojiStrings.get(0);
            if (!accepted.contains(sug)) {
                Candidate emojiSug = new Candidate(4, sug, sug);
                emojiSug.setParent(suggest);
                candidates.add(emojiSug);
                accepted.add(sug);
            }
            for (int i=1; i < sz; i++) {
                sug = emojiStrings.get(i);
                if (!accepted.contains(sug)) {
                    Candidate emojiSug = new Candidate(4, sug, sug);
                    emojiSug.setParent(suggest);
                    additional.add(emojiSug);
                    accepted.add(sug);
                }
            }
        }
    }

    /**
     * Finish the pending update if another update has been requested while updating the predictions.
     *
     * @param needToDispatch Boolean indicating whether the refresh is posted to the main thread.
     */
    void finishPendingUpdate(boolean needToDispatch) {
        // Call updatePredictions() again if needed but not yet submitted.
        synchronized (lock) {
            FkLog.info("Check pending: " + pendingUpdate + ", need dispatch: " + needToDispatch);

            // Cleared first so the refreshPredictions call below can start a new task.
            updating = false;
            if (pendingUpdate) {
                // A pending request is posted to the main looper when needToDispatch is set;
                // otherwise it runs at once on the calling thread.
                if (needToDispatch) {
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                FkLog.info("updatePredictionsInBackgroundAndRefreshUI from finishPendingUpdatePredictionRequests");
                                refreshPredictions();
                            }
                        });
                    } catch (Exception e) {
                        FkLog.error("finishPendingUpdatePredictionRequests needToDispatch"+e.getLocalizedMessage());

                    }
                } else {
                    FkLog.info("updatePredictionsInBackgroundAndRefreshUI from finishPendingUpdatePredictionRequests");

                    refreshPredictions();
                }


            }
        }
    }



    /**
     * Copies the language's bundled zip from assets into the files directory and unzips it there;
     * a failed lookup or an empty zip name does nothing.
     */
    private void downloadLanguage(String name) {
        String zipName = "";
        try {
            Language language = LanguageManager.getInstance().getLanguage(name);
            zipName = language.getZipName();

        }catch(Exception e){
            FkLog.error(e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(zipName)) {
            return;
        }

        String zipPath = appContext.getFilesDir() + "/" + zipName;
        StreamUtils.copyAsset(appContext, zipName, zipPath);
        ZipUtils.unzip(zipPath);

    }

    /**
     * Wrapper for nativeEngine.learnWord.
     *
     * @param word      The word to learn.
     * @param isDynamic Is the word dynamic (i.e. newly added).
     */
    public boolean learnWord(String word, boolean isDynamic) {
        return nativeEngine.learnWord(word, isDynamic);
    }

    /**
     * Passes key rows to the native engine; null or fewer than three rows are ignored. Example: a
     * label size of 20 is sent as 36, and a width of 1080.7 as 1080.
     */
    public void setKeyboardLayout(List<List<Key>> characterKeys, float viewWidth, float viewHeight, float labelSize) {
        if (characterKeys == null) {
            return;
        }

        float hScale = 1.8f;
        labelSize *= hScale;

        int sz = characterKeys.size();
        if (sz < 3) {
            FkLog.warn("WARNING: passed in button array has less expected items.");
            return;
        }

        nativeEngine.setKeyboardLayout(characterKeys, (int) viewWidth, (int) viewHeight, labelSize);
    }
}

/*
 * Wraps the static native FKInputEngine calls behind instance methods that all pass one stored
 * engine handle. Each method catches UnsatisfiedLinkError and any other Error, logs it, and
 * reports failure as false, null or an empty string; ordinary exceptions are not caught. The
 * handle comes from `initialize`, so that call must come first, and `destroy` is the last call
 * that uses it. Swipe input runs as a session: `beginSwipe`, then one or more `appendSwipePoints`
 * calls, then `endSwipe`, which returns the suggestions. Text-editing results from the engine come
 * back as InputResponse objects or, for suggestions, as a TextEdit.
 */
package com.prilanor.privirel.engine;

import android.text.TextUtils;
import android.util.Log;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.model.Key;
import com.prilanor.fkinputengineandroid.fkinputengine.FKInputEngine;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.KeyData;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import java.util.List;

/**
 * <tt>FkEngineWrapper</tt> wraps the calls to the native <tt>FKInputEngine</tt>.
 */
public class FkEngineWrapper {

  /**
   * Native engine handle; it is 0 until `initialize` succeeds and is passed unchanged to every
   * native call, including calls made after `destroy`.
   */
  private long engineHandle = 0;
  private String logTag = "FKCoreEngine";


  /**
   * Returns true only if `initEngine` returned without throwing an Error. UnsatisfiedLinkError
   * must be caught before Error because it is a subclass, and the reverse order would not compile.
   */
  public boolean initialize(String imagePath, final boolean isSymbiosis) {
    boolean success = false;
    try {
      engineHandle = FKInputEngine.initEngine();
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError initializeFramework fail");
    } catch (Error e) {
      FkLog.error("Error initializeFramework fail");
    }
    return success;
  }

  public boolean save() {
    boolean success = false;
    try {
      FKInputEngine.saveData(engineHandle);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError saveChanges fail");
    } catch (Error e) {
      FkLog.error("Error saveChanges fail");
    }
    return success;
  }

  public boolean destroy() {
    boolean success = false;
    try {
      FKInputEngine.destroyEngine(engineHandle);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError destroyFramework fail");
    } catch (Error e) {
      FkLog.error("Error destroyFramework fail");
    }
    return success;
  }

  /**
   * Returns true without asking the engine.
   */
  public boolean isReady() {
    return true;
  }

  /**
   * Returns true for any index without asking the engine.
   */
  public boolean isAvailable(final int localeIndex) {
    return true;
  }

  /**
   * Passes on the engine's own result; it is also false when the native call throws an Error.
   */
  public boolean loadDictionary(final String dictionaryPath) {
    boolean success = false;
    try {
      success = FKInputEngine.loadDict(engineHandle, dictionaryPath);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError loadDict fail");
    } catch (Error e) {
      FkLog.error("Error loadDict fail");
    }
    return success;
  }

  /**
   * Learn a word in the engine
   *
   * @param word
   * @param secondOrder passed on to the engine
   * @return the engine's result
   */
  public boolean learnWord(final String word, final boolean secondOrder) {
    boolean success = false;
    try {
      success = FKInputEngine.learnUserWord(engineHandle, word, secondOrder);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError loadDict fail");
    } catch (Error e) {
      FkLog.error("Error loadDict fail");
    }
    return success;
  }

  /**
   * Only `correctionEnabled` is sent to the engine.
   */
  public boolean setAutoCorrection(final boolean correctionEnabled, final boolean ignored) {
    boolean success = false;
    try {
      FKInputEngine.setAutoCorrectionEnabled(engineHandle, correctionEnabled);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError configInputSetting fail");
    } catch (Error e) {
      FkLog.error("Error configInputSetting fail");
    }
    return success;
  }

  /**
   * Only `autoCapEnabled` is sent to the engine.
   */
  public boolean setAutoCapitalization(final boolean ignored, final boolean autoCapEnabled) {
    boolean success = false;
    try {
      FKInputEngine.setAutoCapitalizationEnabled(engineHandle, autoCapEnabled);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError configSuggSetting fail");
    } catch (Error e) {
      FkLog.error("Error configSuggSetting fail");
    }
    return success;
  }


  /**
   * Flattens the rows into one KeyData array in row order and tags each key with its row index. A
   * null or empty board returns false without calling the engine. Only the first label of each key
   * is sent.
   */
  public boolean setKeyboardLayout(final List<List<Key>> board, final int availWidth, final int availHeight, final float verticalGapPct) {
    boolean success = false;
    try {
      if (board == null || board.isEmpty()) {
        return success;
      }
      // Counts keys first so the array is sized exactly. For example, rows of 10, 9 and 7 keys
      // give 26 entries, and the third key of row 1 lands at index 12.
      int keyCount = 0;
      for (int i = 0; i < board.size(); i++) {
        keyCount += board.get(i).size();
      }

      KeyData[] data = new KeyData[keyCount];
      int i = 0;
      for (int r = 0; r < board.size(); r++) {
        for (int k = 0; k < board.get(r).size(); k++) {

          final Key key = board.get(r).get(k);

          final KeyData keyData = new KeyData(
                  0f, 0f, true,
                  key.getLabels()[0], key.getHeight(), (byte) 0, r,
                  key.getWidth(), key.getX(), key.getY());
          data[i++] = keyData;
        }
      }
      FKInputEngine.setKeyBoardData(engineHandle, data, availWidth, availHeight);

      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError setLayoutDetails fail");
    } catch (Error e) {
      FkLog.error("Error setLayoutDetails fail");
    }
    return success;
  }

  /**
   * Sets the language of the engine.
   *
   * @param languageCode the language code
   */
  public boolean setLanguage(final String languageCode) {
    boolean success = false;
    try {
      FKInputEngine.setLanguage(engineHandle, languageCode);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError setLanguage fail");
    } catch (Error e) {
      FkLog.error("Error setLanguage fail");
    }
    return success;
  }

  public boolean beginSwipe() {
    boolean success = false;
    try {
      FKInputEngine.beginSwipeSession(engineHandle);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError setLanguage fail");
    } catch (Error e) {
      FkLog.error("Error setLanguage fail");
    }
    return success;
  }

  /**
   * Pairs the two arrays by index and takes the length from `xPoints`. `yPoints` must be at least
   * as long, since an index error is an exception, not an Error, and is not caught here.
   */
  public boolean appendSwipePoints(final float[] xPoints, final float[] yPoints) {
    boolean success = false;
    try {
      TouchPoint[] points = new TouchPoint[xPoints.length];
      for (int i = 0; i < xPoints.length; i++) {
        points[i] = new TouchPoint(xPoints[i], yPoints[i]);
      }

      FKInputEngine.appendSwipePoints(engineHandle, points);
      success = true;
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError setLanguage fail");
    } catch (Error e) {
      FkLog.error("Error setLanguage fail");
    }
    return success;
  }

  /**
   * Ends the swipe session and returns the engine's suggestions, or null if the native call throws
   * an Error.
   */
  public Suggestion[] endSwipe() {
    Suggestion[] suggestions = null;
    try {
      suggestions = FKInputEngine.endSwipeSession(engineHandle);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError getGlideSuggestions fail");
    } catch (Error e) {
      FkLog.error("Error getGlideSuggestions fail");
    }
    return suggestions;
  }

  public Suggestion[] getSuggestions() {
    Suggestion[] suggestions = null;
    try {

      suggestions = FKInputEngine.getSuggestions(engineHandle);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError getSuggestions fail");

    } catch (Error e) {
      FkLog.error("Error getSuggestions fail");
    }
    return suggestions;
  }

  /**
   * The engine fills a fresh InputResponse. The character is sent as a one-character string, and
   * null is returned if the call throws an Error.
   */
  public InputResponse insertCharacter(char primaryCode, TouchPoint pointerData) {
    InputResponse response = null;
    try {
      Log.i(logTag, "insertAC");
      response = new InputResponse();
      FKInputEngine.inputCharacter(engineHandle, String.valueOf(primaryCode), pointerData, response);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError insertCharWithAC fail");
      response = null;
    } catch (Error e) {
      FkLog.error("Error insertCharWithAC fail");
      response = null;
    }
    return response;
  }

  public String getCurrentWord() {
    String currentWord = "";
    try {
      currentWord = FKInputEngine.getCurrentWord(engineHandle);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError getCurrentInputWord fail");
    } catch (Error e) {
      FkLog.error("Error getCurrentInputWord fail");
    }
    return currentWord;
  }

  public String getContextBuffer() {
    String buffer = "";
    try {
      buffer = FKInputEngine.getContextText(engineHandle, -1);
      Log.i(logTag, "FKGetCurrentBuffer");
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError getCurrentBuffer fail");
    } catch (Error e) {
      FkLog.error("Error getCurrentBuffer fail");
    }
    return buffer;
  }

  public TextEdit insertSuggestion(Suggestion suggestion) {
    TextEdit textEdit = null;
    try {
      InputResponse response = new InputResponse();
      FKInputEngine.inputSuggestion(engineHandle, suggestion, response);
      // Only the length of the engine's delete string is kept, with no cursor move. For example, a
      // deleteString of "teh" and an insertString of "the" give an edit that deletes 3 characters
      // and inserts "the".
      textEdit = new TextEdit("", response.deleteString.length(), 0, response.insertString);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError insertSuggestion fail");
    } catch (Error e) {
      FkLog.error("Error insertSuggestion fail");
    }
    return textEdit;
  }

  public boolean isStartOfSentence() {
    boolean isStartOfSentence = false;
    try {
      isStartOfSentence = FKInputEngine.isStartOfSentence(engineHandle);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError isStartOfSentence fail");
    } catch (Error e) {
      FkLog.error("Error isStartOfSentence fail");
    }
    return isStartOfSentence;
  }

  /**
   * Returns null, not an empty response, when the native call throws an Error.
   */
  public InputResponse deleteText(final String text) {
    InputResponse response = null;
    try {
      response = new InputResponse();
      FKInputEngine.deleteString(engineHandle, text, response);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError removeCharacters fail");
      return null;
    } catch (Error e) {
      FkLog.error("Error removeCharacters fail");
      return null;
    }
    return response;
  }

  /**
   * Issues one native delete per `beforeCount`, all sharing one response object; `afterCount` is
   * only checked for being non-negative. For example, (3, 0) makes three delete calls. If either
   * count is negative, nothing is deleted and true is still returned.
   */
  public boolean removeCharacters(int beforeCount, int afterCount, boolean changed) {
    boolean success = true;
    try {
      Log.i(logTag, "FKremove before:" + beforeCount + " after:" + afterCount);
      if (beforeCount >= 0 && afterCount >= 0) {
        InputResponse response = new InputResponse();
        for (int i = 0; i < beforeCount; i++) {
          FKInputEngine.deleteCharacter(engineHandle, changed, response);
        }
      }
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError removeCharacters fail");
      success = false;
    } catch (Error e) {
      FkLog.error("Error removeCharacters fail");
      success = false;
    }
    return success;
  }

  public void insertFixedString(final String text, boolean changed) {

    // Ignore empty strings.
    if (TextUtils.isEmpty(text)) {
      return;
    }

    try {
      FKInputEngine.inputString(engineHandle, text, changed);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError insertFixedString fail");
    } catch (Error e) {
      FkLog.error("Error insertFixedString fail");
    }
  }

  public void resetInputContext(String context) {
    try {
      Log.i(logTag, "FKReset Buffer");
      // Replaces the engine's input context with the given text.
      FKInputEngine.setInputContext(engineHandle, context);
    } catch (UnsatisfiedLinkError e) {
      FkLog.error("UnsatisfiedLinkError resetInputBuffer fail");
    } catch (Error e) {
      FkLog.error("Error resetInputBuffer fail");
    }
  }

}

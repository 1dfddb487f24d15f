/*
 * Runs one prediction pass off the main thread for InputEngine. For a swipe it sends the gesture
 * points to the native engine; otherwise it asks for suggestions for the current word. On success
 * it stores the suggestions and sentence-start state in the engine, builds candidates, enters the
 * top candidate of a swipe, and reports to the listener. Listener callbacks therefore run on the
 * background thread. Every pass ends with finishPendingUpdate, which clears the updating flag and
 * may start the next pass.
 */
package com.prilanor.privirel.input;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.model.Point;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class PredictionTask implements Callable {
    final InputEngine engine;
    /**
     * swipe keeps the requested kind; isSwipe is what predict acts on and is cleared for a swipe
     * with no points.
     */
    private boolean swipe;
    boolean isSwipe;
    List<Point> points;
    List<Candidate> candidates;
    String currentWord;

    public PredictionTask(InputEngine inputEngine, boolean swiping, List<Point> points) {
        engine = inputEngine;
        isSwipe = false;
        candidates = new ArrayList<>();
        currentWord = "";
        swipe = swiping;
        this.points = points;
    }

    @Override
    public Object call() {
        return predict();
    }

    public Void predict() {
        boolean succ = false; // prediction update

        isSwipe = swipe;

        if (swipe) {
            // Get prediction
            if (points != null && points.size() > 0) {
                // The points are split into parallel x and y arrays for appendSwipePoints.
                float[] swipeX = new float[points.size()];
                float[] swipeY = new float[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    swipeX[i] = points.get(i).getX();
                    swipeY[i] = points.get(i).getY();
                }
                if (engine.nativeEngine.isAvailable(-1)) {
                    engine.nativeEngine.beginSwipe();
                    engine.nativeEngine.appendSwipePoints(swipeX, swipeY);
                    // Cleared before the query so a failed swipe leaves no stale suggestions.
                    engine.suggestions = new Suggestion[0];
                    Suggestion[] suggestions = engine.nativeEngine.endSwipe();

                    if (suggestions == null) {
                        FkLog.warn("Failed to get suggestions.");
                    } else {
                        succ = true;
                        engine.suggestions = suggestions;
                        engine.hasWordBreak = engine.nativeEngine.isStartOfSentence();
                        currentWord = engine.nativeEngine.getCurrentWord();
                    }

                    // Only reached when isAvailable(-1) returned true; otherwise succ stays false.
                    engine.nativeEngine.isReady();
                }
            } else {
                // Swipe with no points counts as success, so the UI is refreshed with whatever
                // suggestions are current, as after a tap: nothing is auto-committed.
                succ = true;
                isSwipe = false;
            }
        } else {
            // Get prediction
            if (engine.nativeEngine.isAvailable(-1)) {
                engine.suggestions = new Suggestion[0];
                Suggestion[] suggestions = engine.nativeEngine.getSuggestions();
                if (suggestions == null) {
                    FkLog.warn("Failed to get suggestions.");
                } else {
                    succ = true;
                    engine.suggestions = suggestions;
                    engine.hasWordBreak = engine.nativeEngine.isStartOfSentence();
                    currentWord = engine.nativeEngine.getCurrentWord();
                }
                engine.nativeEngine.isReady();
            }
        }
        FkLog.info("currrentWord In updatePrediction");
        // On failure the updating flag is still cleared, and any pending request is posted to the
        // main thread.
        if (!succ) {
            // Schedule for another attempt.
            FkLog.warn("Failed to go on with updating predictions, schedule for next cycle.");
            engine.finishPendingUpdate(true);
        } else {
            // Swipe results are built even with predictions disabled, since the swiped word itself
            // must be entered.
            if (engine.predictionsEnabled || isSwipe) {
                // Render the UI.
                candidates = engine.buildCandidates();
                if (isSwipe) {
                    if (candidates.size() > 0) {
                        Candidate chosen = candidates.get(0);
                        // The first candidate is always an engine suggestion, because emojis
                        // follow their suggestion. Example: candidates [love, A, like] insert love
                        // and commit "love " against the word read in this pass.
                        engine.nativeEngine.insertFixedString(chosen.getDisplayText(), true);
                        engine.skipNextCorrection = false;
                        if (!engine.skipAutoSpace) {
                            engine.commitText(chosen.getDisplayText() + " " ,currentWord);
                        }

                    } else {
                        // A swipe with no suggestions gets a single type 6 placeholder entry
                        // asking the user to swipe again.
                        Candidate suggest = new Candidate();
                        suggest.setType(6);
                        suggest.setText("Please Swipe Again");
                        suggest.setDisplayText("Please Swipe Again");
                        candidates.add(suggest);
                    }

                    if (engine.showPredictions) {
                        engine.nativeEngine.isAvailable(-1);
                        engine.hasWordBreak = engine.nativeEngine.isStartOfSentence();
                        engine.nativeEngine.isReady();
                    }

                }
                // Update prediction UI
                engine.listener.onSuggestionsUpdated(candidates);

                if (engine.showPredictions) {
                    engine.listener.onHasPredictionChanged(engine.hasWordBreak);
                }
            } else {
                if (engine.showPredictions) {
                    engine.listener.onHasPredictionChanged(engine.hasWordBreak);
                }
            }

            // Runs on the background thread, so a pending request starts its next pass from here.
            engine.finishPendingUpdate(false);
        }

        return null;
    }

}

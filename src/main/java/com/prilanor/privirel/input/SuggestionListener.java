/*
 * Receives rebuilt candidate lists and sentence-start state from the input engine.
 */
package com.prilanor.privirel.input;

import java.util.List;

public interface SuggestionListener {
    public void onSuggestionsUpdated(List<Candidate> suggestions);
    public void onHasPredictionChanged(boolean changed);
}

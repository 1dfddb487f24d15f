// Stands in for the native input engine's Suggestion (com.prilanor.fkinputengineandroid), which
// cannot be had: one word the engine offers.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class Suggestion {
    /** 0: the typed word offered back beside its correction; 1: any other word. */
    public int suggestionType;
    public String suggestionString;
    /** True for the correction that a separator commits in place of the typed word. */
    public boolean shouldAutoCommit;

    Suggestion(String suggestionString, int suggestionType, boolean shouldAutoCommit) {
        this.suggestionString = suggestionString;
        this.suggestionType = suggestionType;
        this.shouldAutoCommit = shouldAutoCommit;
    }
}

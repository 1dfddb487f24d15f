/*
 * Receives committed text; autoReplace is false for raw spaces, backspaces and @/# words.
 */
package com.prilanor.privirel.input;

public interface TextSink {
    public void insertText(String text, boolean autoReplace);
}

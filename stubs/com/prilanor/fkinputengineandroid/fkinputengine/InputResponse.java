// Stands in for the native input engine's InputResponse (com.prilanor.fkinputengineandroid), which
// cannot be had: the output of one engine edit, filled in place by FKInputEngine.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class InputResponse {
    /** True when the edit committed the current word (corrected or as typed) with its separator. */
    public boolean autoCorrection;
    /** Text the edit removed before the cursor; never null. */
    public String deleteString = "";
    /** Text the edit put in its place; never null. */
    public String insertString = "";
    /** True when a delete undid an auto-correction. */
    public boolean deleteReversion;
}

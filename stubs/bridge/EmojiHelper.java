// TEMPORARY bridge, not an outside stand-in: stands in for the project's own
// controller/EmojiHelper.java while that file is still excluded from the build (issue 4 brings it
// in with DBManager and the emoji database). Only the two members InputEngine calls. It sits outside
// its package folder because the pom's exclude of controller/EmojiHelper.java matches any source
// root. Delete this file when issue 4 is merged; InputEngine then uses the real one.
package com.prilanor.privirel.controller;

import java.util.List;

public enum EmojiHelper {
    INSTANCE;

    /** No emoji tags are loaded in this build: every tag is unknown (null, as for the real one). */
    public List<String> getEmojisByTag(String tag) {
        return null;
    }

    /** No emoji database in this build: nothing to record. */
    public void addEmojiHistory(String emoji) {
    }
}

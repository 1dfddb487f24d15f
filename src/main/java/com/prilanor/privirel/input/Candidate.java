/*
 * Holds one entry of the suggestion strip: a type code chosen by InputEngine, the text inserted
 * when the entry is chosen, the text shown, and, for emoji entries, the suggestion whose tag
 * produced it.
 */
package com.prilanor.privirel.input;

public class Candidate {
    private int type;
    private String text;
    private String displayText;
    private Candidate parent;

    public Candidate(int type, String text, String displayText) {
        this.type = type;
        this.text = text;
        this.displayText = displayText;
    }

    public Candidate() {}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setParent(Candidate parent) {
        this.parent = parent;
    }
}

package com.prilanor.privirel.art;

/**
 * One art item, with its text, a tag and its height.
 */
public class ArtEntry {

    private String text;
    private String tag;
    private int height;

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHeight(int height){
        this.height=height;
    }

    public void setText(String text) {
        this.text = text;
    }
}

package com.prilanor.privirel.art;

/**
 * One art item, with its text, a tag and a numeric category.
 */
public class ArtEntry {

    private String text;
    private String tag;
    private int category;

    public int getCategory() {
        return category;
    }

    public String getText() {
        return text;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCategory(int category){
        this.category=category;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Mutable holder for a key preview's text sizes, colours, font and spacing, filled in by
 * PreviewStyler.
 */
package com.prilanor.privirel.keylayout;

import android.graphics.Typeface;

public class PreviewStyle {

    /**
     * PreviewStyler sets this to 75% of textSize and hintTextSize to 50%, truncated to int.
     */
    private int longLabelTextSize;
    private int textSize;
    private int hintTextSize;
    private int textColor;
    /**
     * Same RGB as textColor with alpha scaled by 0.8; the pressed shadow follows pressedTextColor
     * the same way.
     */
    private int shadowColor;
    private int pressedTextColor;
    private int pressedShadowColor;

    //Font
    private int typefaceStyle;
    /**
     * fontPath, fontStyle, fontName and typefaceStyle are recorded by
     * PreviewStyler.applyPreviewFont together with the typeface.
     */
    private String fontPath;
    private int fontStyle;
    private String fontName;
    /**
     * Stays null when the font type passed to applyPreviewFont is neither 0 nor 1.
     */
    private Typeface typeface;

    //typeface letter Spacing and line Spacing
    private int letterSpacing;
    private int lineSpacing;

    public int getLongLabelTextSize() {
        return longLabelTextSize;
    }

    public void setLongLabelTextSize(int longLabelTextSize) {
        this.longLabelTextSize = longLabelTextSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getHintTextSize() {
        return hintTextSize;
    }

    public void setHintTextSize(int hintTextSize) {
        this.hintTextSize = hintTextSize;
    }
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }

    public int getPressedShadowColor() {
        return pressedShadowColor;
    }

    public void setPressedShadowColor(int pressedShadowColor) {
        this.pressedShadowColor = pressedShadowColor;
    }


    public void setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * May return null; see applyPreviewFont.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

}

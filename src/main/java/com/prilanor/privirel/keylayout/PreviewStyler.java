/*
 * Static helpers fill a PreviewStyle: text sizes from a given or resource size, text and shadow
 * colours from a base colour and the theme, and a typeface with spacing values. Each helper writes
 * only into the style it is given.
 */
package com.prilanor.privirel.keylayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.ThemeManager;

public class PreviewStyler {

    /**
     * A textSize of 0 falls back to R.dimen.preview_text_size; the hint and long-label text sizes
     * are then derived from the final size, e.g. 40 gives 20 and 30.
     */
    public static void applyPreviewSize(Context context, int textSize, PreviewStyle previewStyle) {
        previewStyle.setTextSize(textSize);
        //从配置文件中获取preview Text Size
        if (previewStyle.getTextSize() == 0) {
            textSize = context.getResources().getDimensionPixelSize(R.dimen.preview_text_size);
            previewStyle.setTextSize(textSize);
        }
        // Must run after the fallback above, or a zero size would give zero sizes.
        previewStyle.setHintTextSize((int)(previewStyle.getTextSize() * 0.5));
        previewStyle.setLongLabelTextSize((int)(previewStyle.getTextSize() * 0.75));
    }

    public static void applyPreviewColors(int defaultColor, PreviewStyle previewStyle) {

        previewStyle.setTextColor(defaultColor);

        //设置shadow
        previewStyle.setShadowColor(Color.argb((int)(Color.alpha(previewStyle.getTextColor()) * 0.8), Color.red(previewStyle.getTextColor()), Color.green(previewStyle.getTextColor()), Color.blue(previewStyle.getTextColor())));

        //设置按下颜色
        previewStyle.setPressedTextColor(ThemeManager.INSTANCE.getColor("Text_Pressed_Color_Key"));

        //设置按下shadow
        previewStyle.setPressedShadowColor(Color.argb((int)(Color.alpha(previewStyle.getPressedTextColor()) * 0.8), Color.red(previewStyle.getPressedTextColor()), Color.green(previewStyle.getPressedTextColor()), Color.blue(previewStyle.getPressedTextColor())));

    }

    /**
     * If creating the typeface throws, it returns early and the style keeps its previous font
     * fields. Any other font type stores a null typeface while still recording the other values.
     */
    public static void applyPreviewFont(int fontType,int fontStyle,String fontName,String fontPath,int letterSpacing,int lineSpacing,PreviewStyle previewStyle) {

        Typeface typeface = null;
        // 0: font family by name, 1: font loaded from a file path
        if (fontType == 0) {
            try {
                typeface = Typeface.create(fontName, fontStyle);
            } catch (Exception e) {
                FkLog.debug(e.getLocalizedMessage());
                return;
            }
        } else if (fontType == 1) {
            try {
                Typeface fileTypeface = Typeface.createFromFile(fontPath);
                // fontStyle is applied on top of the typeface loaded from the file.
                typeface = Typeface.create(fileTypeface,fontStyle);
            } catch (Exception e) {
                FkLog.debug(e.getLocalizedMessage());
                return;
            }
        }

        // The font type is stored as the typeface style.
        previewStyle.setTypefaceStyle(fontType);
        previewStyle.setFontPath(fontPath);
        previewStyle.setFontStyle(fontStyle);
        previewStyle.setFontName(fontName);

        previewStyle.setTypeface(typeface);

        previewStyle.setLetterSpacing(letterSpacing);
        previewStyle.setLineSpacing(lineSpacing);
    }

}

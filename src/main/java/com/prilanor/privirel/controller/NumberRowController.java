/*
 * Inflates the number-row view on the first setKeyboard call and registers itself with it twice,
 * as action listener and as controller interface, so key presses and drawable and style requests
 * all come back here. Key presses go to the hosting activity through onKeyInput. The preview style
 * is built from ThemeManager values on first request and then reused.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.keylayout.KeyListener;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.keylayout.PreviewStyle;
import com.prilanor.privirel.keylayout.PreviewStyler;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.DensityUtils;
import com.prilanor.privirel.view.KeyboardActionListener;
import com.prilanor.privirel.view.MainActivity;
import com.prilanor.privirel.view.NumberRowKeyboardView;

/**
 * Drives a single number-row keyboard view: key input is handed on to the activity as the text
 * keyboard's is, text input is ignored, and it supplies key drawables and preview styling.
 */
public class NumberRowController implements KeyListener, KeyboardActionListener
{

    private Context context;
    /**
     * Null until the first setKeyboard call, so getKeyboardView returns null before then.
     */
    private NumberRowKeyboardView keyboardView;
    private PreviewStyle keyStyle;

    /**
     * The context is used for inflation and resources, and it is cast to MainActivity on key
     * input, so it must be that activity.
     */
    public NumberRowController(Context context)
    {
        this.context = context;
    }

    public NumberRowKeyboardView getKeyboardView()
    {
        return keyboardView;
    }

    public void setKeyboard(KeyboardLayout keyboardLayout)
    {
        // The view is inflated only once; later calls pass the new layout to the existing view.
        if(keyboardView == null){
            createKeyboardView();
        }

        keyboardView.setKeyboard(keyboardLayout);
    }

    private void createKeyboardView()
    {
        // Inflated with a null root, so the view is not attached to any hierarchy here.
        keyboardView = (NumberRowKeyboardView) LayoutInflater.from(context).inflate(R.layout.number_row_keyboard_view, null);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboardControllerInterface(this);
    }

    @Override
    public void onTextInput(String text)
    {

    }

    /**
     * The cast throws ClassCastException if the controller was built with any context other than
     * MainActivity.
     */
    @Override
    public void onKeyInput(String key, String label, Point point)
    {
        ((MainActivity) context).onKeyInput(key, label, point);
    }

    @Override
    public Drawable createKeyDrawable(KeyboardKey key)
    {
        // Passes the pressed icon name first and the normal icon name second.
        return DrawableManager.INSTANCE.createStateListDrawable(key.getPressedIconName(), key.getNormalIconName());
    }

    @Override
    public PreviewStyle getKeyStyle()
    {
        // Built lazily and cached; the style is never rebuilt afterwards in this class, so later
        // theme value changes do not reach it.
        if (keyStyle == null)
        {
            keyStyle = new PreviewStyle();
            applyKeyStyle(keyStyle);
        }
        return keyStyle;
    }

    private void applyKeyStyle(PreviewStyle style)
    {
        // Size, colors and font are applied in turn to the same style; both font offsets go
        // through DensityUtils.toPixels, like the text size.
        PreviewStyler.applyPreviewSize(context, getPreviewTextSize(), style);
        PreviewStyler.applyPreviewColors(ThemeManager.INSTANCE.getColor("Text_Color_Key"), style);
        String fontFilePath = ThemePaths.getFontFilePath();
        PreviewStyler.applyPreviewFont(ThemeManager.INSTANCE.getInt("font_type"), ThemeManager.INSTANCE.getInt("font_style"),
                ThemeManager.INSTANCE.getString("font_family"), fontFilePath, DensityUtils.toPixels(ThemeManager.INSTANCE.getInt("font_offset_x")),
                DensityUtils.toPixels(ThemeManager.INSTANCE.getInt("font_offset_y")), style);
    }

    public int getPreviewTextSize()
    {
        int textSize = DensityUtils.toPixels(ThemeManager.INSTANCE.getInt("text_size"));
        int themeDefaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.preview_text_size);
        // A pixel size of zero or less falls back to the preview_text_size dimension, e.g. a theme
        // value giving 0 uses the resource size, while 24 is returned as is.
        return textSize > 0 ? textSize : themeDefaultTextSize;
    }
}

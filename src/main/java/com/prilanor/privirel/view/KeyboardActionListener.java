package com.prilanor.privirel.view;

import android.graphics.drawable.Drawable;

import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.PreviewStyle;

/**
 * Supplies the number-row view with key backgrounds and the label style.
 */
public interface KeyboardActionListener {
    Drawable createKeyDrawable(KeyboardKey key);

    PreviewStyle getKeyStyle();
}

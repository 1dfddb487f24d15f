/*
 * Hooks a keyboard view calls for per-key normal and pressed drawables, shift toggling, caps lock,
 * shift state and preview style.
 */
package com.prilanor.privirel.view;

import android.graphics.drawable.Drawable;

import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.PreviewStyle;

public interface KeyboardViewCallbacks {
	
	Drawable getKeyDrawable(KeyboardKey keyInfo);
	
	Drawable getKeyPressedDrawable(KeyboardKey keyInfo);
	
	void switchShift();

    void lockCaps();

    boolean isShiftOn();

    PreviewStyle getKeyStyle();
}

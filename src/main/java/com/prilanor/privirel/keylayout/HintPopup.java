/*
 * Shows one line of text in a popup window at a position and size the caller gives, styled from
 * the current theme. If the popup is already up, show moves and resizes it; otherwise show opens
 * it over the given view. dismiss closes it only while it is showing. The padding getters report
 * the label's padding so callers can size the popup around the text.
 */
package com.prilanor.privirel.keylayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.ThemeManager;

/**
 * Class to manage the hint popup functionality.
 */
public class HintPopup {
    private PopupWindow popup;
    private TextView label;

    public HintPopup(Context context) {
        label = new TextView(context);
        label.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        DrawableManager.INSTANCE.setBackgroundDrawable(label, DrawableManager.INSTANCE.createUniqNinePatch("kb_hint"));
        label.setTextColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Unselected_Text_Color_Key"));

        popup = new PopupWindow(context);
        popup.setContentView(label);
        // Not touchable, so touches go to the window underneath.
        popup.setTouchable(false);
        // No window background, so only the label's nine-patch shows.
        popup.setBackgroundDrawable(null);
        popup.setAnimationStyle(R.style.preview_popup_anim_style);
    }

    public int getPaddingLeft() {
        return label.getPaddingLeft();
    }

    public int getPaddingRight() {
        return label.getPaddingRight();
    }

    public int getPaddingTop() {
        return label.getPaddingTop();
    }

    public int getPaddingBottom() {
        return label.getPaddingBottom();
    }

    public void show(View view, String text, int x, int y, int width, int height) {
        if (label.getLayoutParams() != null) {
            label.getLayoutParams().width = width;
            label.getLayoutParams().height = height;
        }
        label.setText(text);
        // A showing popup is updated in place instead of being reopened.
        if (popup.isShowing()) {
            try {
                popup.update(x, y, width, height);
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            }
        } else {
            popup.setWidth(width);
            popup.setHeight(height);
            // Without an anchor view nothing is shown, though the text and size set above stay for
            // the next call.
            if (view != null) {
                try {
                    // With no gravity, x and y place the popup directly.
                    popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                }catch (Exception e){
                    FkLog.error("e: " + e.getLocalizedMessage());
                }
            }
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            }
        }
    }
}

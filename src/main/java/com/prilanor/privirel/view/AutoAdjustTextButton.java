/*
 * Sets the button's label once, at construction, from the global enter-key setting; a later change
 * to that setting does not relabel a button that already exists.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;

public class AutoAdjustTextButton extends Button {
    public AutoAdjustTextButton(Context context) {
        super(context);
        updateLabel();
    }

    public AutoAdjustTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLabel();
    }

    public AutoAdjustTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLabel();
    }

    private void updateLabel() {
        // A setting of 2 gets the search label, and any other value gets the return label.
        if(2 == Constant.enterKeyType) {
            setText(R.string.enter_type_search_text);
        } else {
            setText(R.string.enter_type_return_text);
        }
    }
}

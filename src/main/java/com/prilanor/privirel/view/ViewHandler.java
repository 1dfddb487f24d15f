package com.prilanor.privirel.view;

import android.os.Handler;

/**
 * Runs the number-row view's delayed preview work on the UI thread.
 */
public class ViewHandler extends Handler {

    public ViewHandler(NumberRowKeyboardView view) {
        // This uses the context's main looper, so posted work runs on the UI thread.
        super(view.getContext().getMainLooper());
    }
}

/*
 * Keeps a Context in a public field for subclasses such as the font panel.
 */
package com.prilanor.privirel.ui.base;

import android.content.Context;

public class ContextHolder {
    public Context context;
    public ContextHolder(Context context) {
        this.context = context;
    }
}

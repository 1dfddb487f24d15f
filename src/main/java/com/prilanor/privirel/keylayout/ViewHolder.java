/*
 * Holds a grid cell's TextView, stored as the view tag for reuse.
 */
package com.prilanor.privirel.keylayout;

import android.widget.TextView;

public class ViewHolder {
    public TextView textView;
}

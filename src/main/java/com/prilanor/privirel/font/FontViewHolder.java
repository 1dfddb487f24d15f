/*
 * Caches a font row's name text view and check image view, looked up once from the row layout, and
 * keeps the adapter that created it.
 */
package com.prilanor.privirel.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;

public class FontViewHolder extends RecyclerView.ViewHolder {
    final FontAdapter adapter;
    public TextView nameView;
    public ImageView checkView;

    public FontViewHolder(FontAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        nameView = (TextView) view.findViewById(R.id.font_name);
        checkView = (ImageView) view.findViewById(R.id.font_chosen);

    }
}

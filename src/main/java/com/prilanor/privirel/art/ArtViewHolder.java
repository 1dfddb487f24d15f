/*
 * Holds one grid cell and its art_text TextView, which the adapter fills and makes clickable; it
 * also keeps the adapter that created it.
 */
package com.prilanor.privirel.art;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;

public class ArtViewHolder extends RecyclerView.ViewHolder {

    final ArtGridAdapter adapter;

    TextView label;

    public ArtViewHolder(ArtGridAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        label = (TextView) itemView.findViewById(R.id.art_text);
    }
}

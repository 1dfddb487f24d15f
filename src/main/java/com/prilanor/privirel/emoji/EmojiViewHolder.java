/*
 * Holds one grid cell's two text views, found in the inflated item layout, together with the
 * adapter that created it; EmojiAdapter shows one view and hides the other for each entry.
 */
package com.prilanor.privirel.emoji;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;

public class EmojiViewHolder extends RecyclerView.ViewHolder {
    final EmojiAdapter adapter;
    public TextView emojiIconText;
    public TextView emojiIcon;

    public EmojiViewHolder(EmojiAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        emojiIconText = (TextView) itemView.findViewById(R.id.emoji_icon_tv);
        emojiIcon = (TextView) itemView.findViewById(R.id.emoji_icon);
    }
}

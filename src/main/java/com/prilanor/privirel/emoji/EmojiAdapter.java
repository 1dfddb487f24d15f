/*
 * Feeds the panel's current emoji list into a RecyclerView grid. It reads panel.emojiList on every
 * call, so the panel can swap the list and refresh. Each cell shows its entry in one of two text
 * views, and a tap hands the entry back to the panel's insertEmoji.
 */
package com.prilanor.privirel.emoji;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemeManager;

class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps no data of its own; every count, type and bind reads the panel's fields.
     */
    final EmojiPanel panel;

    EmojiAdapter(EmojiPanel panel) {
        this.panel = panel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(this, View.inflate(panel.context, R.layout.emoji_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final EmojiViewHolder emojiVh = (EmojiViewHolder) holder;
        // Plain-emoji branch: emoji style 0 or below, kaomoji tab not checked, and the entry at
        // most two UTF-16 chars. One surrogate-pair emoji qualifies, while a longer sequence or
        // the nine-char "EMOJI_TIP" marker falls to the text branch.
        if (SharedPreferenceManager.INSTANCE.getEmojiStyle() <= 0 && !panel.kaomojiButton.isChecked() && panel.emojiList.get(position).length() <= 2) {
            emojiVh.emojiIcon.setVisibility(View.VISIBLE);
            emojiVh.emojiIconText.setVisibility(View.GONE);
            emojiVh.emojiIcon.setText(panel.emojiList.get(position));
            emojiVh.emojiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panel.insertEmoji(panel.emojiList.get(position));
                }
            });
        } else {
            emojiVh.emojiIcon.setVisibility(View.GONE);
            emojiVh.emojiIconText.setVisibility(View.VISIBLE);
            emojiVh.emojiIconText.setText(panel.emojiList.get(position));
            // The themed text color applies to entries on the kaomoji tab and to entries longer
            // than two chars.
            if(panel.kaomojiButton.isChecked() || panel.emojiList.get(position).length() > 2) {
                emojiVh.emojiIconText.setTextColor(ThemeManager.INSTANCE.getColor("Emoji_Text_Color_Key"));
            }
            emojiVh.emojiIconText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panel.insertEmoji(panel.emojiList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The tip marker is view type 3 and every other entry is type 2.
        return  panel.emojiList.get(position).equals("EMOJI_TIP")? 3 : 2;
    }

    @Override
    public int getItemCount() {
        // A category whose cache entry is missing leaves emojiList null, which shows here as an
        // empty grid.
        return panel.emojiList == null ? 0 : panel.emojiList.size();
    }
}

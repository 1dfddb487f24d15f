/*
 * Feeds the art panel's current item list into a RecyclerView. Each cell shows one item's text on
 * a rounded, themed background, and a tap passes that item back to the panel, which records it in
 * history and sends its text to the sink. While the panel's list is null, the count is zero and no
 * cells are bound.
 */
package com.prilanor.privirel.art;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.ThemeManager;

public class ArtGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final ArtPanel panel;

    public ArtGridAdapter(ArtPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ArtViewHolder(this, View.inflate(panel.context, R.layout.art_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ArtViewHolder holder = (ArtViewHolder) viewHolder;
        // The pressed and normal colors come from the same theme key, so a cell keeps its
        // background color while it is pressed.
        panel.setTextBackground(holder.label, ThemeManager.INSTANCE.getColor("EmojiArt_Background_Color_Key"),
                ThemeManager.INSTANCE.getColor("EmojiArt_Background_Color_Key"), (int) panel.context.getResources().getDimension(R.dimen.round_rect_radius));
        holder.label.setText(panel.artItems.get(position).getText());
        holder.label.setTextColor(ThemeManager.INSTANCE.getColor("EmojiArt_Text_Color_Key"));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the view is bound, so the click uses the list as it
                // stood then.
                panel.recordHistory(panel.artItems.get(position));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose text is exactly "ART_TIP" get type 3 and all others get type 2, but
        // onCreateViewHolder ignores the type and inflates the same layout for both.
        return "ART_TIP".equals(panel.artItems.get(position).getText()) ? 3 : 2;
    }

    @Override
    public int getItemCount() {
        return null != panel.artItems ? panel.artItems.size() : 0;
    }
}

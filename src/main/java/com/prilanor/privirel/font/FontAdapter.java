/*
 * Shows the panel's font list as a grid and lets the user pick a font. Each row shows the font
 * name in the theme text color, plus a check mark that is visible only when the row's code matches
 * the stored font code. Tapping a name stores that font through the font helper, rebinds every row
 * so the check mark moves, shows a short toast and returns the host activity to the keyboard. The
 * tip row with code -2 ignores taps. Binding and counting read the panel's fonts field each time,
 * so the adapter follows whatever list the panel holds.
 */
package com.prilanor.privirel.font;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.FontHelper;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.view.MainActivity;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final FontPanel panel;
    public Context context;

    public FontAdapter(FontPanel panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    private boolean isSelected(int pos) {
        // The same comparison drives the check mark visibility at the end of onBindViewHolder.
        return SharedPreferenceManager.INSTANCE.getFontCode() == panel.fonts.get(pos).getCode();
    }

    private String formatChosenLabel(String name) {
        return name + " is chosenSdv";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the panel's context and no parent; the holder looks up its
        // views once.
        return new FontViewHolder(this, View.inflate(panel.context, R.layout.font_view_item, null));
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Drawable checkmark = DrawableManager.INSTANCE.create("fs_selected");
        final FontViewHolder typedHolder = (FontViewHolder) holder;
        typedHolder.checkView.setImageDrawable(checkmark);
        typedHolder.nameView.setText(panel.fonts.get(position).getName());
        typedHolder.nameView.setTextColor(ThemeManager.INSTANCE.getColor("Fonts_Text_Color_Key"));

        typedHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip row (code -2) is no font to choose.
                if (-2 == panel.fonts.get(position).getCode()) {
                    return;
                }
                FontHelper.INSTANCE.setFont(panel.fonts.get(position).getCode());
                // Rebinding every row hides the old check mark and shows the new one.
                notifyDataSetChanged();
                Toast.makeText(panel.context, formatChosenLabel(panel.fonts.get(position).getName()), Toast.LENGTH_SHORT).show();
                ((MainActivity) panel.context).resetToKeyboard();

            }
        });

        typedHolder.checkView.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return panel.fonts.size();
    }

}

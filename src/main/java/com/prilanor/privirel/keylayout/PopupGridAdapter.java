/*
 * Feeds a grid of popup choices, one cell per CharSequence, each sized to the given pixel width
 * and height. Cells are recycled through a ViewHolder kept in the view's tag. setSelectedIndex can
 * highlight one cell with theme colors, and updateItems swaps the data and clears the selection.
 */
package com.prilanor.privirel.keylayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.ThemeManager;

public class PopupGridAdapter extends BaseAdapter {
    private CharSequence[] items;
    private int itemWidth;
    private int itemHeight;
    private LayoutInflater inflater;
    /**
     * -1 means no cell is highlighted.
     */
    private int selectedIndex = -1;

    public PopupGridAdapter(Context c, CharSequence[] items, int itemWidth, int itemHeight) {
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.inflater = LayoutInflater.from(c);
    }

    public void updateItems(CharSequence[] items, int itemWidth, int itemHeight) {
        this.selectedIndex = -1;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public CharSequence getItemText(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items across updateItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.popup_grid_item, null);
            holder.textView = ((TextView) view.findViewById(R.id.popup_text));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Indic vowels get size 15 and other text 22, but any text longer than one char gets 20,
        // which overrides both.
        if (KeyboardLayout.isIndicVowel(items[position].toString())) {
            holder.textView.setTextSize(15);
        } else {
            holder.textView.setTextSize(22);
        }
        if (items[position].length() > 1) {
            holder.textView.setTextSize(20);
        }
        holder.textView.setText(items[position]);
        // The size is set on every bind because a recycled cell may carry another size.
        holder.textView.getLayoutParams().width = itemWidth;
        holder.textView.getLayoutParams().height = itemHeight;
        if (position == selectedIndex) {
            holder.textView.setBackgroundColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Selected_Color_Key"));
            holder.textView.setTextColor(ThemeManager.INSTANCE.getColor("Text_Pressed_Color_Key"));
        } else {
            // Hides the highlight background that a recycled, previously selected cell may still
            // carry.
            holder.textView.getBackground().setAlpha(0);
            holder.textView.setTextColor(ThemeManager.INSTANCE.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        }
        return view;
    }

    public void setSelectedIndex(int index) {
        // Only a real change triggers a rebind of the grid.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }
}

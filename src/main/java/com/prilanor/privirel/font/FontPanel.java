/*
 * Builds the font picker. It inflates the panel layout, sets up a grid whose column count comes
 * from resources, loads the font list from the font helper and hands itself to a FontAdapter that
 * reads that list. On devices below Android M, while the font tip has not been shown, a tip item
 * with code -2 is appended to a non-empty list and spans a whole grid row.
 */
package com.prilanor.privirel.font;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.FontHelper;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.ui.base.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FontPanel extends ContextHolder {
    private ViewGroup view;
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * Read directly by FontAdapter and by the span lookup; createView replaces it with the
     * helper's list.
     */
    List<FontItem> fonts = new ArrayList<>();

    public FontPanel(Context context) {
        super(context);
    }

    public ViewGroup createView() {

        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.font_view, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.fontRecyclerView);

        final GridLayoutManager layoutManager = new GridLayoutManager(context,
                context.getResources().getInteger(R.integer.font_columns));
        recyclerView.setLayoutManager(layoutManager);
        // The font tip item spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                try {
                    if (!SharedPreferenceManager.INSTANCE.hasShowFontTip() && !fonts.isEmpty() && -2 == fonts.get(position).getCode()) span = context.getResources().getInteger(R.integer.font_columns);
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                }
                return span;
            }
        });

        fonts = new ArrayList<>();
        fonts = FontHelper.INSTANCE.getFonts();
        // Example: on API 22 with the tip unseen and fonts [A, B], the list becomes [A, B, tip];
        // if the last item is already the tip, nothing is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !SharedPreferenceManager.INSTANCE.hasShowFontTip() && !fonts.isEmpty() && -2 != fonts.get(fonts.size() - 1).getCode()) {
            fonts.add(new FontItem(-2));
        }
        adapter = new FontAdapter(this, context);
        recyclerView.setAdapter(adapter);

        return view;
    }


}

package com.prilanor.privirel.fancytabbar;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A commonly used Adapter
 * <p>
 * It's a pre-defined {@link TabAdapter} instance,which provide drawables for a FancyTabBar from a drawable list
 */
public class DrawableTabAdapter implements TabAdapter
{
    /**
     * The list is held by reference rather than copied, so the caller's later changes show up in
     * the count and the items.
     */
    private List<Drawable> items;
    private Drawable indicator;

    /**
     * Construct
     * @param items item drawables
     * @param indicator indicator drawable
     */
    public DrawableTabAdapter(List<Drawable> items, Drawable indicator)
    {
        this.items = items;
        this.indicator = indicator;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Drawable getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public Drawable getIndicator()
    {
        return indicator;
    }
}

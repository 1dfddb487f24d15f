package com.prilanor.privirel.fancytabbar;

import android.graphics.drawable.Drawable;

/**
 * A tab data adapter ,Provide drawable instances for FancyTabBar
 */
public interface TabAdapter
{
    /**
     * Define how many items the FancyTabBar will display
     *
     * @return item count
     */
    int getCount();

    /**
     * Define item for the given position
     *
     * @param position item position
     * @return item drawable
     */
    Drawable getItem(int position);

    /**
     * Return a drawable which will be used as the indicator drawable for
     * Fancy tab bar
     * <p>
     * Avoid to return the same instance as {@link #getItem(int)}.
     * Otherwise,all states will be affected
     *
     * @return indicator drawable
     */
    Drawable getIndicator();
}

/*
 * Supplies a ViewPager with exactly two fixed pages, built once in the constructor. Page 0 is the
 * number-row keyboard view that NumberRowController makes from the keyboard_number_row layout, and
 * page 1 is an inflated tab page holding a FancyTabBar. instantiateItem and destroyItem add and
 * remove those same view objects instead of creating new ones, and each view also serves as its
 * own page key.
 */
package com.prilanor.privirel.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.NumberRowController;
import com.prilanor.privirel.fancytabbar.FancyTabBar;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.view.NumberRowKeyboardView;

public class NumberRowPagerAdapter extends PagerAdapter {

    private Context context;

    private View tabPage;

    private FancyTabBar tabBar;

    private NumberRowController keyboardController;

    private NumberRowKeyboardView numberRowView;

    private View[] pages;

    public NumberRowPagerAdapter(Context context) {
        this.context = context;

        initTabPage();
        initNumberRow();

        // The init calls must run first, since the array stores the views they create.
        pages = new View[2];
        pages[0] = numberRowView;
        pages[1] = tabPage;
    }

    private void initTabPage() {
        tabPage = View.inflate(context, R.layout.page_fancy_tab, null);

        tabBar = (FancyTabBar) tabPage.findViewById(R.id.fancyTabBar);
    }

    private void initNumberRow() {
        keyboardController = new NumberRowController(context);
        KeyboardLayout kl = new KeyboardLayout(context, R.xml.keyboard_number_row,
                false, true);
        keyboardController.setKeyboard(kl);
        numberRowView = keyboardController.getKeyboardView();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes the pager remove and re-add both views whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view for that position, which stays in pages so a later
        // instantiateItem can add it again.
        container.removeView(pages[position]);
    }

    public FancyTabBar getTabBar() {
        return tabBar;
    }

    public View getTabPage() {
        return tabPage;
    }
}

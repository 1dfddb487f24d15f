/*
 * Records the container, delegate position and page object of a cached page, so
 * InfinitePagerAdapter can reuse it or destroy it later.
 */
package com.prilanor.privirel.view;

import android.view.ViewGroup;

class PagerItem {

    ViewGroup container;
    int position;
    Object object;

    public PagerItem(ViewGroup container, int position, Object object){
        this.container = container;
        this.position = position;
        this.object = object;
    }
}

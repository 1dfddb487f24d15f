package com.prilanor.privirel.fancytabbar.listener;

/**
 * Told which tab the user released on; the position may be -1 for a release past the last tab.
 */
public interface TabItemSelectedListener {
    /**
     * Check for -1 before using the position as an index.
     */
    void onPanelChanged(int position);
}

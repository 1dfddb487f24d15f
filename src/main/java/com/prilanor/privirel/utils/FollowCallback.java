package com.prilanor.privirel.utils;

/**
 * Receives the outcome of a follow attempt that did not launch.
 */
public interface FollowCallback {
    /**
     * @param type   0 facebook / 1 instagram / 2 twitter
     * @param result 0 if the app is not installed, 1 if launching it failed
     */
    void onFollowResult(int type, int result);
}

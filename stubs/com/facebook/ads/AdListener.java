/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build does not
 * use: an ad that never fills.
 */
package com.facebook.ads;

/**
 * Callbacks of an ad load.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

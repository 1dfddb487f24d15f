/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build does not
 * use: an ad that never fills. Every load ends in AdListener.onError on the main thread, so no
 * ad is ever loaded and it has no images.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad whose cover image the app shows as a banner.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers "no fill" asynchronously, as a real request would answer.
     */
    public void loadAd() {
        // This always answers no fill, unlike the SDK, which requests an ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && !destroyed) {
                    adListener.onError(NativeAd.this, new AdError("No fill for placement " + placementId));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Null until an ad is loaded, which never happens here.
     */
    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Empty here, while the SDK tracks clicks on the view.
     */
    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * An image of a loaded ad.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}

/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * The image to fetch.
 */
public class ImageRequest {
    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}

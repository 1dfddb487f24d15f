/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.imagepipeline.image;

/**
 * What is known of a loaded image.
 */
public interface ImageInfo {
}

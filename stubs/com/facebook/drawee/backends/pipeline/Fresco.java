/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point: holds the executor that loads images and makes controller builders.
 */
public class Fresco {
    private static ExecutorService imageExecutor;

    public static synchronized void initialize(Context context) {
        if (imageExecutor == null) {
            imageExecutor = Executors.newFixedThreadPool(2);
        }
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    /**
     * The executor of image loads; Fresco must have been initialized.
     */
    public static synchronized ExecutorService getImageExecutor() {
        if (imageExecutor == null) {
            throw new IllegalStateException("Fresco has not been initialized");
        }
        return imageExecutor;
    }
}

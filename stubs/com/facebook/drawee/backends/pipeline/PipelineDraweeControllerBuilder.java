/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Collects the request and listener of one image load.
 */
public class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private BaseControllerListener<? super ImageInfo> controllerListener;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /**
     * Still images only here, so there is nothing to play.
     */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        // The flag is ignored here; in Fresco, true plays animated images as soon as they load.
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    public DraweeController build() {
        return new DraweeController(imageRequest, controllerListener);
    }
}

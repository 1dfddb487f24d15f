/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.drawee.interfaces;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * One image load: what to fetch and whom to tell.
 */
public class DraweeController {
    private final ImageRequest imageRequest;
    private final BaseControllerListener<? super ImageInfo> controllerListener;

    public DraweeController(ImageRequest imageRequest, BaseControllerListener<? super ImageInfo> controllerListener) {
        this.imageRequest = imageRequest;
        this.controllerListener = controllerListener;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public BaseControllerListener<? super ImageInfo> getControllerListener() {
        return controllerListener;
    }
}

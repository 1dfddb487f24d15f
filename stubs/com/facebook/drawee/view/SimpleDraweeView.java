/*
 * Stand-in for Fresco (com.facebook.drawee, com.facebook.imagepipeline), whose image pipeline is
 * native Android code that cannot load on a JVM. A small replacement with the members the app
 * calls: SimpleDraweeView shows its placeholder, decodes the request's file or http image with
 * BitmapFactory off the UI thread and then calls the controller listener.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows its placeholder, then the image of its controller's request once it
 * is decoded.
 */
public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /**
     * Starts the load; a later controller replaces this one and its result is dropped.
     */
    public void setController(final DraweeController newController) {
        controller = newController;
        if (newController == null || newController.getImageRequest() == null) {
            return;
        }
        final Uri uri = newController.getImageRequest().getSourceUri();
        Fresco.getImageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                // A failed load leaves the placeholder up and calls no listener, where Fresco
                // would call onFailure.
                if (bitmap == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (controller != newController) {
                            return;
                        }
                        setImageBitmap(bitmap);
                        BaseControllerListener<? super ImageInfo> listener = newController.getControllerListener();
                        if (listener != null) {
                            // The URI is passed as the id, not Fresco's controller id.
                            listener.onFinalImageSet(uri.toString(), new ImageInfo() {
                            }, null);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            // Only http, https and file load here; Fresco also reads content, asset and res URIs.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(uri.toString()).openStream();
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                return null;
            }
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w("SimpleDraweeView", "image load failed: " + uri + " " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

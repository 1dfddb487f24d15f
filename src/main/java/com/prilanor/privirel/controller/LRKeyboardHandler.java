/*
 * Handler bound to the main looper that, when it receives message 0, makes the controller's
 * keyboard view redraw all of its keys. It holds the controller only through a weak reference, so
 * queued messages do not keep it alive.
 */
package com.prilanor.privirel.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilanor.privirel.FkLog;

import java.lang.ref.WeakReference;

class LRKeyboardHandler extends Handler {

    private final WeakReference<LRKeyboardController> controllerRef;

    LRKeyboardHandler(LRKeyboardController keyboardController) {
        super(Looper.getMainLooper());
        controllerRef = new WeakReference<LRKeyboardController>(keyboardController);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the controller has been garbage-collected, every message is dropped without any
        // work being done.
        LRKeyboardController keyboardController = controllerRef.get();
        if (keyboardController != null) {
            switch (msg.what) {
                case 0:
                    FkLog.info("Keyboard View: invalidateAllKeys - KeyboardControllerHandler");
                    keyboardController.getKeyboardView().invalidateAllKeys();
                    break;
            }
        }
    }
}

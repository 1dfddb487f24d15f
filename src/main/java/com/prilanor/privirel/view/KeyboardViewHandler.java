/*
 * Runs delayed keyboard-view actions on the thread whose looper this handler was created on,
 * holding the view weakly so queued messages do not keep it alive. Message 2 closes the long-press
 * popup, 4 starts a long press for one touch, and 5 repeats the delete key. All messages are
 * ignored while the view is in customize preview.
 */
package com.prilanor.privirel.view;

import android.os.Handler;
import android.os.Message;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.keylayout.TouchInfo;
import com.prilanor.privirel.model.KeyboardTouchState;

import java.lang.ref.WeakReference;

class KeyboardViewHandler extends Handler {
    private final WeakReference<LRKeyboardView> viewRef;

    KeyboardViewHandler(LRKeyboardView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        LRKeyboardView view = viewRef.get();
        if(view!=null) {
            if (view.isInCustomizePreview()) {
                return;
            }
            switch (msg.what) {
                case 2:
                    //check if the popup window is already showing and cancel it.
                    if (view.getLongPressPopup().isShowing()){
                        try{
                            view.getLongPressPopup().dismiss();
                        }catch (Exception e) {
                            FkLog.warn(e.getLocalizedMessage());
                        }
                    }
                    break;
                case 4:
                    // delayed long press on the touch at the given index
                    int index = (Integer) msg.obj;
                    TouchInfo touch = view.getTouchStates().get(index);
                    // The key index is range-checked before it is used.
                    if (touch.getKeyIndex() >= 0
                            && touch.getKeyIndex() < view.getKeys().length) {
                        String keyLabel = view.getKeys()[touch.getKeyIndex()].label.toString();
                        touch.setState(KeyboardTouchState.StateShowingLongPress);
                        // A space, a comma and the label "oneTwoThree" each trigger a highlight
                        // callback instead of the popup; every other label opens the popup for
                        // that key.
                        if (keyLabel.equals(" ")) {
                            view.onHighlightStart();
                        } else if (keyLabel.equals(",")) {
                            view.onHighlightEnd();
                        } else if (keyLabel.equals("oneTwoThree")){
                            view.onHighlightUpdate();
                        } else {
                            view.showLongPressPopup(touch.getKeyIndex());
                        }
                    }
                    break;
                case 5:
                    // repeat the current key and schedule the next repeat
                    view.dispatchKeyPress(
                            view.getKeyboard().getDeleteKey(),
                            0,
                            0);
                    // Re-posting 5 repeats the delete key every 50 ms, whichever key was touched,
                    // until message 5 is removed from this handler's queue.
                    view.getViewHandler().sendEmptyMessageDelayed(
                            5,
                            50L);
                    break;
            }
        }

    }
}

/*
 * On message 0, finishes the enable dialog on this handler's thread: it marks both steps done,
 * stops the select poll and closes the dialog if it is shown.
 */
package com.prilanor.privirel.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DialogDismissHandler extends Handler {

    /**
     * Held weakly, so a queued message neither keeps a closed dialog alive nor reaches one already
     * collected.
     */
    private WeakReference<EnableKeyboardDialog> dialogRef;
    public DialogDismissHandler(EnableKeyboardDialog dialog){
        dialogRef=new WeakReference<>(dialog);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        EnableKeyboardDialog dialog = dialogRef.get();
        if(null==dialog){
            return;
        }
        if(msg.what==0){
            try{
                dialog.setStep(2);
                if(dialog.selectTimer!=null){
                    dialog.selectTimer.cancel();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }catch(Exception e){

            }

        }
    }
}

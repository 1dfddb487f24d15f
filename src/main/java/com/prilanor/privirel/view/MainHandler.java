package com.prilanor.privirel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilanor.privirel.input.Candidate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Brings the input engine's suggestions and text onto the UI thread, holding the activity weakly
 * so pending messages do not keep it alive.
 */
class MainHandler extends Handler {

    private final WeakReference<MainActivity> activityRef;

    public MainHandler(Context context, MainActivity activity) {
        // The handler is bound to the main looper whatever thread creates it, so messages are
        // handled on the UI thread.
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the activity has been collected, late messages are dropped.
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (msg.what == MainActivity.SUGGESTIONS_MESSAGE) {
            // This is an unchecked cast, so senders of SUGGESTIONS_MESSAGE must put a
            // List<Candidate> in obj. Other what values are ignored.
            activity.updateSuggestions((List<Candidate>) msg.obj);
        } else if (msg.what == MainActivity.TEXT_MESSAGE) {
            activity.appendText((String) msg.obj);
        }
    }
}

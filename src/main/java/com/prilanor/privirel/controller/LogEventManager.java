/*
 * Sends named Facebook app events, each tagged with the current slave name from Constant under the
 * key CurrentSlaveName. init must be called with a context before logging. Until then the logger
 * is null, and the exception from using it is caught and logged like any other failure. As a
 * result, a logging call never throws to its caller.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;

import java.util.HashMap;
import java.util.Map;

public enum LogEventManager {

    INSTANCE;

    public static final String SLAVE_NAME = "CurrentSlaveName";
    private AppEventsLogger facebookLog;

    public void init(Context context) {
        this.facebookLog = AppEventsLogger.newLogger(context);
    }

    private void logEvent(String eventId) {
        try {
            facebookLog.logEvent(eventId);
        } catch (Exception e) {
            FkLog.error("e: "+e.getLocalizedMessage());
        }
    }

    private void logEvent(String eventId, Map<String, String> params) {
        try {
            Bundle bundle = new Bundle();
            // Each map entry becomes a string extra in the bundle sent with the event.
            for (Map.Entry<String, String> item : params.entrySet()) {
                bundle.putString(item.getKey(), item.getValue());
            }

            facebookLog.logEvent(eventId, bundle);
        } catch (Exception e) {
            FkLog.error("e: " + e.getLocalizedMessage());
        }
    }

    public void clickActive() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(SLAVE_NAME, Constant.currentSlaveName);
        logEvent("ActiveMaster", params);
    }

    public void clickOtherSlave() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(SLAVE_NAME, Constant.currentSlaveName);
        logEvent("ClickViewPager", params);
    }

    public void clickShare() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(SLAVE_NAME, Constant.currentSlaveName);
        logEvent("Share", params);
    }
    public void followUs() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(SLAVE_NAME, Constant.currentSlaveName);
        logEvent("FollowUs", params);
    }

}

package com.prilanor.privirel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.privirel.FkLog;

/**
 * Questions about the device and other apps, and the store link.
 */
public class IntentUtils {
    private static final String ENGINE_CLASS = "com.prilanor.fkinputengineandroid.fkinputengine.FKInputEngine";
    private static final String HOST_KEYBOARD_PACKAGE = "com.prilanor.privirel";

    /**
     * Whether the input engine can be loaded on this device.
     */
    public static boolean isEngineSupported() {
        // Loading and initialising the class can throw errors as well as ClassNotFoundException.
        // Any of them counts as unsupported.
        try {
            Class.forName(ENGINE_CLASS);
            return true;
        } catch (Throwable e) {
            FkLog.warn("input engine not supported: " + e);
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only whether the package exists. A missing package throws rather than
            // returning a value.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the host keyboard is among the enabled input methods.
     */
    public static boolean isKeyboardEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This matches by package only, so any input method from that package counts.
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (HOST_KEYBOARD_PACKAGE.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the package in the store app, or in the browser when no store app is there.
     */
    public static void openInPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is retried with a web URL, and its flags stay set.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // When no app is found for either URL, this is only logged and nothing reaches the
                // caller.
                FkLog.error("no app to open " + packageName);
            }
        }
    }
}

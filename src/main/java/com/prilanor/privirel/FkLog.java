package com.prilanor.privirel;

import android.util.Log;

/**
 * App-wide logger over android.util.Log with a single tag. Messages may be null (callers pass
 * e.getLocalizedMessage()); they are logged as "null". Where Log has no native backing, as on a
 * plain JVM, the line goes to System.err instead.
 */
public class FkLog {
    private static final String TAG = "PriviRel";

    public static void verbose(String message) {
        print(Log.VERBOSE, message);
    }

    public static void debug(String message) {
        print(Log.DEBUG, message);
    }

    public static void info(String message) {
        print(Log.INFO, message);
    }

    public static void warn(String message) {
        print(Log.WARN, message);
    }

    public static void error(String message) {
        print(Log.ERROR, message);
    }

    /**
     * Logs the throwable's stack trace at error level; a null throwable logs "null".
     */
    public static void printStackTrace(Throwable throwable) {
        String trace;
        try {
            trace = Log.getStackTraceString(throwable);
        } catch (RuntimeException | LinkageError e) {
            trace = String.valueOf(throwable);
        }
        // Null only for a null throwable, which print turns into "null".
        print(Log.ERROR, throwable == null ? null : trace);
    }

    private static void print(int priority, String message) {
        String text = message == null ? "null" : message;
        try {
            Log.println(priority, TAG, text);
        } catch (RuntimeException | LinkageError e) {
            System.err.println(TAG + ": " + text);
        }
    }
}

/*
 * Static helpers that write debug and error lines under one fixed tag.
 */
package com.privitra.modules.common.util;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag.
 */
public class LogUtil {

    private static final String TAG = "privitra";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Exception e) {
        // A missing message is logged as the text "null", and passing the exception logs its stack
        // trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

/*
 * Creates one static Handler bound to the main Looper when the class is initialised. Every caller
 * gets that same instance instead of building its own.
 */
package com.privitra.modules.common.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands out the one Handler on the main Looper, so that everything posted through it runs in order.
 */
public class HandlerManager {

    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainThreadHandler() {
        return sMainThreadHandler;
    }
}

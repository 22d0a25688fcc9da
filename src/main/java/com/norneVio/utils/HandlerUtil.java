/*
 * Lazily creates one shared Handler, tied to the looper of the first calling thread.
 */
package com.norneVio.utils;

import android.os.Handler;

public class HandlerUtil {
    private static Handler handler;

    public static Handler getHandler() {
        // The check is not synchronized, so two threads calling together could each create a
        // Handler.
        if (handler == null) {
            handler = new Handler();
        }

        return handler;
    }
}

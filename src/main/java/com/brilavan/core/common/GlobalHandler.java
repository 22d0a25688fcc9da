package com.brilavan.core.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class GlobalHandler extends Handler {
    private static GlobalHandler instance;

    private GlobalHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized GlobalHandler getInstance() {
        if (instance == null) instance = new GlobalHandler();
        return instance;
    }
}

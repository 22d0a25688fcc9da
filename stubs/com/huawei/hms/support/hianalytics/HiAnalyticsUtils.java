package com.huawei.hms.support.hianalytics;

import android.util.Log;

/** Stand-in for HMS HiAnalyticsUtils: the SDK's own analytics log switch; nothing is reported. */
public class HiAnalyticsUtils {
    private static final HiAnalyticsUtils instance = new HiAnalyticsUtils();

    public static HiAnalyticsUtils getInstance() {
        return instance;
    }

    public void enableLog() {
        Log.i("HiAnalyticsUtils", "log enabled");
    }
}

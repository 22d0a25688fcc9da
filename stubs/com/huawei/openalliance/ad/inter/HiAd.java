/* Stand-in for the HUAWEI Ads SDK's HiAd (see AdSlots): keeps the log and user-info switches. */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static final HiAd instance = new HiAd();
    private static final HiAd inner = new HiAd();
    private boolean userInfoEnabled;
    private boolean logEnabled;
    private int logLevel;

    public static HiAd getInstance(Context context) {
        return instance;
    }

    public static HiAd getInnerInstance(Context context) {
        return inner;
    }

    public void initLog(boolean enable, int level) {
        logEnabled = enable;
        logLevel = level;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }
}

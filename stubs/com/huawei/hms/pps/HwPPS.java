/* Stand-in for HUAWEI PPS's HwPPS (HUAWEI Ads SDK, see com.huawei.openalliance.ad.inter.AdSlots): keeps the agreement. */
package com.huawei.hms.pps;

import android.content.Context;

public class HwPPS {
    private static final HwPPS instance = new HwPPS();
    private boolean agreed;

    public static HwPPS getInstance(Context context) {
        return instance;
    }

    public void confirmAgreement(boolean agree) {
        agreed = agree;
    }
}

/*
 * Starts Huawei Mobile Services when the host application is created, then signals the base agent
 * that setup is done, and reports 113 as its pay type.
 */
package com.lanreLio.PayAgents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.lanreLio.BasePayApplicationAgent;

public class HuaweiApplicationAgent extends BasePayApplicationAgent {
    public static final String AGENTNAME = "HuaweiApplication";

    static final String TAG = "HuaweiApplicationAgent";

    public HuaweiApplicationAgent() {

    }

    @Override
    public void attachBaseContext(Application application, Context base) {
    }

    @Override
    public void onCreate(Application application) {
        Log.d(TAG, "init huawei sdk");
        // The SDK receives the Application before onInitFinish runs, so anything waiting on init
        // completion finds the SDK already set up.
        HuaweiMobileServicesUtil.setApplication(application);
        onInitFinish();
    }

    @Override
    public int getPayType() {
        return 113;
    }
}

/*
 * Registers the Application with Huawei Mobile Services when the app is created, then reports
 * initialization as finished; it uses HuaweiAgent's pay type.
 */
package com.brilavan.pay.huawei.agents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.brilavan.pay.manager.BasePayApplicationAgent;

/**
 * <功能描述>华为SDK初始化
 * 
 */
public class HuaweiApplicationAgent extends BasePayApplicationAgent {

    static final String TAG = "HuaweiApplicationAgent";
    public static final String AGENTNAME = "HuaweiApplication";

    @Override
    public int getPayType() {
        // Reuses HuaweiAgent's constant so both agents report the same pay type.
        return HuaweiAgent.PAYTYPE;
    }

    @Override  
    public void onCreate(Application application) {
        Log.d(TAG,"init huawei sdk");
        // Runs before onInitFinish, so initialization is reported only after HMS holds the
        // Application.
        HuaweiMobileServicesUtil.setApplication(application);
        // 初始化
        onInitFinish();
    }

    @Override
    public void attachBaseContext(Application application, Context base) {

    }
}

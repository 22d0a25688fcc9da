package com.brilavan.pay.manager;

import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

/**
 * 支付插件的 Application 部分：PayManagerImpl 按支付类型创建，交给它应用的 attachBaseContext 与 onCreate
 */
public abstract class BasePayApplicationAgent {

    public abstract int getPayType();

    public void attachBaseContext(Application application, Context base) {
    }

    public void onCreate(Application application) {
        onInitFinish();
    }

    protected void onInitFinish() {
        LogUtil.i("pay-manager", getClass().getSimpleName() + " init finish, payType = " + getPayType());
    }
}

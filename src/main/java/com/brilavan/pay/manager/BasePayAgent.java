package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Intent;

import com.brilavan.core.common.utils.LogUtil;

/**
 * 支付插件：PayManagerImpl 按支付类型创建，在首个 Activity 上初始化，交给它 Activity 生命周期、onActivityResult 与支付请求，
 * 插件通过 onPayFinish 交回支付结果
 */
public abstract class BasePayAgent {
    protected FeeInfo mFeeInfo;
    protected Activity mActivity;
    private boolean inited;

    public abstract int getPayType();

    /** 计费文件名（assets 下） */
    public abstract String getFeeInfoFileName();

    public abstract boolean init(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    /** 读取计费文件，失败时返回 false */
    public boolean initFeeInfo(Activity activity) {
        mActivity = activity;
        mFeeInfo = FeeInfo.load(activity, getFeeInfoFileName());
        if (mFeeInfo == null) {
            LogUtil.e("pay-manager", "load fee file " + getFeeInfoFileName() + " failed");
        }
        return mFeeInfo != null;
    }

    public FeeInfo getFeeInfo() {
        return mFeeInfo;
    }

    public boolean isInited() {
        return inited;
    }

    public void onInitFinish() {
        inited = true;
        LogUtil.i("pay-manager", getClass().getSimpleName() + " init finish, payType = " + getPayType());
    }

    public void onPayFinish(PayParams payParams) {
        PayManagerImpl.getInstance().onPayFinish(payParams);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}

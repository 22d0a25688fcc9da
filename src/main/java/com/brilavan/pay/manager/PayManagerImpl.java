package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.UnshippedOrder;
import com.brilavan.pay.huawei.agents.HuaweiAgent;
import com.brilavan.pay.huawei.agents.HuaweiApplicationAgent;

import brilavan.pay.common.callback.ILoginCallback;
import brilavan.pay.common.callback.IPayCallback;

/**
 * 支付管理：按配置 payType 创建支付插件，交给它们应用与 Activity 生命周期，接收游戏的支付请求，
 * 把支付、补单结果通过 IPayCallback 交回游戏
 */
public class PayManagerImpl implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "pay-manager";
    private static final PayManagerImpl instance = new PayManagerImpl();

    private BasePayApplicationAgent applicationAgent;
    private BasePayAgent payAgent;
    private IPayCallback<PayParams> payCallback;
    private ILoginCallback loginCallback;
    private int secondPay;
    private PaySecondCallback paySecondCallback;

    /** 支付失败后再次支付（第 payTimes 次）的插件回调 */
    public interface PaySecondCallback {
        void onPay(PayParams payParams);
    }

    public static PayManagerImpl getInstance() {
        return instance;
    }

    /** 配置 payType 对应的插件 */
    public void applicationAttachBaseContext(Application application, Context base) {
        int payType = getCurrentPayType();
        BasePayApplicationAgent[] applicationAgents = {new HuaweiApplicationAgent()};
        BasePayAgent[] payAgents = {new HuaweiAgent()};
        applicationAgent = null;
        payAgent = null;
        for (BasePayApplicationAgent agent : applicationAgents) {
            if (agent.getPayType() == payType) applicationAgent = agent;
        }
        for (BasePayAgent agent : payAgents) {
            if (agent.getPayType() == payType) payAgent = agent;
        }
        LogUtil.i(TAG, "payType = " + payType + " agent = " + payAgent);
        if (applicationAgent != null) applicationAgent.attachBaseContext(application, base);
    }

    public void applicationOnCreate(Application application) {
        if (applicationAgent != null) applicationAgent.onCreate(application);
        application.registerActivityLifecycleCallbacks(this);
        OrderManager.getInstance().addConsumeSuccessListener(this::tryDispenseSingleSupplementResult);
        OrderManager.getInstance().scheduleReplenishment();
    }

    public int getCurrentPayType() {
        try {
            return Integer.parseInt(ConfigVigame.getInstance().getValue("payType"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setPayCallback(IPayCallback<PayParams> callback) {
        payCallback = callback;
    }

    public void setLoginCallback(ILoginCallback callback) {
        loginCallback = callback;
    }

    /** 游戏发起支付：按 payId、payPrice 查找计费点，交给支付插件 */
    public void pay(PayParams params) {
        FeeInfo feeInfo = payAgent == null ? null : payAgent.getFeeInfo();
        FeeInfo.FeeItem item = feeInfo == null ? null : feeInfo.getFeeItem(params.getPayId(), params.getPayPrice());
        if (item != null) {
            params.setPayCode(item.getCode());
            if (TextUtils.isEmpty(params.getPayDesc())) params.setPayDesc(item.getDesc());
        } else if (payAgent == null || payAgent.isInited()) {
            params.setPayResult(1);
            params.setReason("计费点不存在");
            dispatch(params);
            return;
        }
        params.setPayAgent(payAgent);
        payAgent.pay(CoreManager.getInstance().getCurrentActivity(), params);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (payAgent != null) payAgent.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void setSecondPay(int secondPay) {
        this.secondPay = secondPay;
    }

    public void setPaySecondCallback(PaySecondCallback callback) {
        paySecondCallback = callback;
    }

    /** 插件交回的支付结果；失败且未到 secondPay 次时由插件再次支付 */
    void onPayFinish(PayParams params) {
        LogUtil.i(TAG, "onPayFinish " + params);
        if (params.getPayResult() != 0 && params.getPayTimes() < secondPay && paySecondCallback != null) {
            paySecondCallback.onPay(params);
            return;
        }
        dispatch(params);
    }

    /** 插件补单（已购未消耗商品）的结果 */
    public void onGotInventoryFinish(PayParams params) {
        LogUtil.i(TAG, "onGotInventoryFinish " + params);
        dispatch(params);
    }

    /** 服务端补单成功的订单交给游戏 */
    void tryDispenseSingleSupplementResult(OrderConsumeResult result, UnshippedOrder order) {
        if (result == null || !result.isConsumeSuccess() || order == null) return;
        PayParams params = new PayParams();
        params.setPayId(parseInt(order.getPayId()));
        params.setPayPrice(parseInt(order.getPayPrice()));
        params.setPayDesc(order.getPayDesc());
        params.setPayResult(0);
        params.setTradeId(result.getOrderId());
        dispatch(params);
    }

    public void onLoginSuccess() {
        if (loginCallback != null) loginCallback.onSuccess();
    }

    private void dispatch(PayParams params) {
        if (params.getPayResult() == 0) CoreManager.getInstance().getNoLoginAntiAddictionExtService().eventFee(params.getPayPrice());
        if (payCallback == null) return;
        if (params.getPayResult() == 0) {
            payCallback.onSuccess(params);
        } else {
            int code = parseInt(params.getReasonCode());
            payCallback.onFail(params, code != 0 ? code : params.getPayResult(), params.getReason());
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (payAgent != null && !payAgent.isInited()) payAgent.init(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (payAgent != null) payAgent.onResume(activity);
        OrderManager.getInstance().onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (payAgent != null) payAgent.onPause(activity);
        OrderManager.getInstance().onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (payAgent != null) payAgent.onDestroy(activity);
    }
}

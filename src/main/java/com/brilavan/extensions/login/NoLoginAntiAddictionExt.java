package com.brilavan.extensions.login;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.extensions.BaseExtention;

/**
 * 未登录防沉迷扩展：启动时载入本月充值累计，供支付限额查询
 */
public class NoLoginAntiAddictionExt extends BaseExtention {
    private static final String TAG = "NoLoginAntiAddictionExt";
    private static final NoLoginAntiAddictionExt instance = new NoLoginAntiAddictionExt();

    public static NoLoginAntiAddictionExt getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        LoginUtils.getInstance().loadMonPrice();
        LogUtil.i(TAG, "init month recharge = " + LoginUtils.getInstance().mRechageNum);
    }

    @Override
    public void reInit(Context context) {
        LoginUtils.getInstance().loadMonPrice();
    }
}

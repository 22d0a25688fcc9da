package com.brilavan.extensions.login;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本月充值累计：每次充值累加并保存，跨月从 0 开始
 */
public class LoginUtils {
    private static final String TAG = "LoginUtils";
    static final String KEY_MONTH = "login_rechage_month";
    static final String KEY_NUM = "login_rechage_num";
    private static final LoginUtils instance = new LoginUtils();

    /** 本月充值累计 */
    public int mRechageNum = 0;

    public interface FeeCallback {
        void onResult(int monPrice);
    }

    public static LoginUtils getInstance() {
        return instance;
    }

    synchronized void loadMonPrice() {
        String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
        if (!month.equals(MMKVUtils.getString(KEY_MONTH, ""))) {
            MMKVUtils.putString(KEY_MONTH, month);
            MMKVUtils.putInt(KEY_NUM, 0);
        }
        mRechageNum = MMKVUtils.getInt(KEY_NUM, 0);
    }

    public synchronized void eventFee(int price, FeeCallback callback) {
        loadMonPrice();
        mRechageNum += price;
        MMKVUtils.putInt(KEY_NUM, mRechageNum);
        LogUtil.i(TAG, "eventFee price = " + price + " month = " + mRechageNum);
        if (callback != null) {
            callback.onResult(mRechageNum);
        }
    }
}

package com.brilavan.pay.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 一次支付的参数与结果。payResult：0 成功，1 失败，-2 支付未初始化
 */
public class PayParams {
    private Context context;
    private int payId;
    private int payPrice;
    private String payDesc;
    private String payCode;
    private int payTimes = 1;
    private String userdata;
    private String tradeId;
    private BasePayAgent payAgent;
    private int payResult;
    private String reason;
    private String reasonCode;

    public PayParams() {
    }

    /** 由 {@link #PayParams2HashMap(PayParams)} 保存的值还原 */
    public PayParams(HashMap<String, String> map) {
        payId = toInt(map.get("payId"));
        payPrice = toInt(map.get("payPrice"));
        payTimes = toInt(map.get("payTimes"));
        payDesc = map.get("payDesc");
        payCode = map.get("payCode");
        userdata = map.get("userdata");
        tradeId = map.get("tradeId");
    }

    public static HashMap<String, String> PayParams2HashMap(PayParams params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payId", String.valueOf(params.payId));
        map.put("payPrice", String.valueOf(params.payPrice));
        map.put("payTimes", String.valueOf(params.payTimes));
        map.put("payDesc", params.payDesc);
        map.put("payCode", params.payCode);
        map.put("userdata", params.userdata);
        map.put("tradeId", params.tradeId);
        return map;
    }

    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public int getPayTimes() {
        return payTimes;
    }

    public void setPayTimes(int payTimes) {
        this.payTimes = payTimes;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setPayAgent(BasePayAgent payAgent) {
        this.payAgent = payAgent;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    @Override
    public String toString() {
        return "PayParams{payId=" + payId + ", payPrice=" + payPrice + ", payCode=" + payCode + ", payTimes=" + payTimes
                + ", payResult=" + payResult + ", reason=" + reason + ", reasonCode=" + reasonCode + "}";
    }
}

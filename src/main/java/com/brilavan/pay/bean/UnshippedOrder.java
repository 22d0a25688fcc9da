package com.brilavan.pay.bean;

/**
 * 服务端未发货订单
 */
public class UnshippedOrder {
    private String orderId;
    private String expireTime;
    private String tradeState;
    private String payDesc;
    private String payId;
    private String payPrice;
    private String payType;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return "UnshippedOrder{orderId=" + orderId + ", expireTime=" + expireTime + ", tradeState=" + tradeState + ", payDesc=" + payDesc
                + ", payId=" + payId + ", payPrice=" + payPrice + ", payType=" + payType + "}";
    }
}

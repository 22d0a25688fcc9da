package com.brilavan.pay.bean;

/**
 * 服务端订单消耗结果
 */
public class OrderConsumeResult {
    private String orderId;
    private int resultCode;
    private boolean consumeSuccess;
    private String errorMsg;
    private String nomalMsg;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isConsumeSuccess() {
        return consumeSuccess;
    }

    public void setNomalMsg(String nomalMsg) {
        this.nomalMsg = nomalMsg;
    }

    @Override
    public String toString() {
        return "OrderConsumeResult{orderId=" + orderId + ", resultCode=" + resultCode + ", consumeSuccess=" + consumeSuccess
                + ", errorMsg=" + errorMsg + ", nomalMsg=" + nomalMsg + "}";
    }

    public static class Builder {
        private final OrderConsumeResult result = new OrderConsumeResult();

        public Builder setErrorMsg(String errorMsg) {
            result.errorMsg = errorMsg;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            result.resultCode = resultCode;
            return this;
        }

        public Builder setOrderId(String orderId) {
            result.orderId = orderId;
            return this;
        }

        public Builder setConsumeSuccess(boolean consumeSuccess) {
            result.consumeSuccess = consumeSuccess;
            return this;
        }

        public OrderConsumeResult build() {
            return result;
        }
    }
}

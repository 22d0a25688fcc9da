package com.brilavan.pay.callback;

import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.UnshippedOrder;

/**
 * 订单消耗结果回调，order 为补单时对应的未发货订单（单笔消耗时为 null）
 */
public interface ConsumeCallback {
    void onResult(OrderConsumeResult result, UnshippedOrder order);
}

/*
 * Consumes paid orders against the pay server and recovers orders that were paid but never
 * shipped. consumePayOrderInternal and queryUnshippedOrder make blocking HTTP posts whose single
 * value parameter is a signed, Base64-encoded JSON object. consumeUnshippedOrders chains them and
 * retries failures. replenishmentPayOrder runs that on a new thread and routes each success to a
 * caller callback or to the registered ConsumeSuccessListener. An in-memory id-to-state map and
 * '#'-joined id lists in MMKV under the KEY_ constants record which orders already succeeded, so
 * resume-time replenishment can skip them.
 */
package com.brilavan.pay.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.GlobalHandler;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.UnshippedOrder;
import com.brilavan.pay.callback.ConsumeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    /**
     * False until the first onResume, so replenishment is only scheduled from the second resume
     * onward.
     */
    private boolean started = false;

    /**
     * Order id to state number; state 2 is what isArealdyPaySucc treats as paid, and
     * supplementCallback writes 5 after a successful replenishment.
     */
    private volatile ConcurrentHashMap<String, Integer> orderPayDuplicate = new ConcurrentHashMap<>();

    /**
     * Each key holds order ids in MMKV as one string, every id followed by '#', for example
     * "a1#b2#".
     */
    public static final String KEY_PAYSUCCESS_BEFORE_REPLENISH= "orders_paysuccess_before_replenish";
    public static final String KEY_PAYSUCCESS_AFTER_REPLENISH = "orders_paysuccess_after_replenish";
    public static final String KEY_PAYSUCCESS_NOT_CONSUME = "orders_paysuccess_not_consume";

    /**
     * Only one listener is held. It is notified only for replenishment runs started without a
     * callback.
     */
    private volatile ConsumeSuccessListener consumeSuccessListener;

    /**
     * Read on resume to skip replenishment when this order is already in state 2.
     */
    private String currentOrderId;
    public String getCurrentOrderId() {
        return currentOrderId;
    }

    public void setCurrentOrderId(String currentOrderId) {
        this.currentOrderId = currentOrderId;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final OrderManager instance = new OrderManager();
    }

    public static OrderManager getInstance() {
        return InstanceHolder.instance;
    }


    @Deprecated
    PayParams createPayParams(String couponTransactionId) {
        return null;
    }

    void scheduleReplenishment() {
        // The delay in milliseconds comes from config key replenishmentDelay; empty or non-numeric
        // values fall back to 2000, so "500" gives 500 ms and "abc" gives 2000 ms.
        String delayStr = ConfigVigame.getInstance().getValue("replenishmentDelay");
        int delay = 2 * 1000;
        if (!TextUtils.isEmpty(delayStr)) {
            try {
                delay = Integer.valueOf(delayStr);
            } catch (Exception e) {
                delay = 2 * 1000;
            }
        }
        // The post returns at once; replenishmentPayOrder then starts its own worker thread for
        // the network calls.
        GlobalHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                replenishmentPayOrder();
            }
        }, delay);
    }

    /**
     * Runs the blocking consume on a new thread; the callback is invoked on that thread with a
     * null order.
     */
    public void consumePayOrderInThread(final String orderId, final ConsumeCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OrderConsumeResult result = OrderManager.getInstance().consumePayOrderInternal(orderId);
                if (callback != null) {
                    callback.onResult(result, null);
                }
            }
        });
        thread.start();
    }

    /**
     * Compares thread ids with the main Looper's thread; used only for logging.
     */
    private boolean isMainThread() {
        long mainId = Looper.getMainLooper().getThread().getId();
        return mainId == Thread.currentThread().getId();
    }

    /**
     * 主动请求向服务端发送订单消费请求
     */
    public OrderConsumeResult consumePayOrderInternal(String tmpOrderId) {
        // Blocks on an HTTP post, so callers run it off the main thread; this log records which
        // thread it ran on.
        LogUtil.d("pay-manager",  "是否在主线程消单 ==> " + (isMainThread() ? "是" : "否"));
        if (TextUtils.isEmpty(tmpOrderId)) {
            return new OrderConsumeResult.Builder().setErrorMsg("订单ID不能为空").build();
        }
        // If building the parameter fails, an empty string comes back and the request is still
        // sent.
        String value = buildConsumeParam(tmpOrderId);
        String url = Utils.getHostUrl("p", "/pay/order/v2/consume") + "?value=" + value;
        LogUtil.d("pay-manager", "comsume order url = " + url);
        HttpResponse httpResponse = HttpClientManager.getInstance().postDataSync(url, "");
        if (httpResponse == null) {
            return new OrderConsumeResult.Builder().setErrorMsg("网络异常").build();
        } else {
            LogUtil.d("pay-manager", "comsume response ==> " + httpResponse.toString());
            // A non-200 status gives an error result with that status. A body code of "200" gives
            // success with the id. Any other code gives failure, with the code as an int or -1
            // when empty. Unparseable JSON gives an error result.
            int retCode = httpResponse.getCode();
            if (retCode != 200) {
                return new OrderConsumeResult.Builder().setErrorMsg(httpResponse.getMessage()).setResultCode(retCode).build();
            } else {
                String result = httpResponse.getBody();
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("pay-manager", "comsume body = " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when code or retMsg is missing, which
                        // lands in the catch below.
                        String code = jsonObject.getString("code");
                        String retMsg = jsonObject.getString("retMsg");
                        if (TextUtils.equals("200", code)) {
                            return new OrderConsumeResult.Builder().setOrderId(tmpOrderId).setResultCode(200).setConsumeSuccess(true).build();
                        } else {
                            int retCode2 = TextUtils.isEmpty(code) ? -1 : Integer.valueOf(code);
                            return new OrderConsumeResult.Builder().setErrorMsg(retMsg).setResultCode(retCode2).setConsumeSuccess(false).build();
                        }
                    } catch (JSONException error) {
                        return new OrderConsumeResult.Builder().setErrorMsg("请求返回错误").build();
                    }
                } else {
                    LogUtil.d("pay-manager", "comsume body empty");
                    return new OrderConsumeResult.Builder().setErrorMsg("无效请求").build();
                }
            }
        }
    }

    protected void onPause() {

    }

    /**
     * Returns the field itself, so callers read and change the same states this class uses.
     */
    public ConcurrentHashMap<String, Integer> getOrderPayDuplicate() {
        return orderPayDuplicate;
    }

    /**
     * True only when the id is present with exactly this state; the Integer from get is unboxed
     * for the comparison.
     */
    public boolean equalOrder(String id, int source) {
        if (this.orderPayDuplicate == null) {
            return false;
        } else if (orderPayDuplicate.containsKey(id) && orderPayDuplicate.get(id) == source) {
            return true;
        }
        return false;
    }

    protected void onResume() {
        if (started) {
            //  补单
            scheduleReplenishOnResume();
        }
        // Set after the check, so the very first resume schedules nothing.
        started = true;
    }

    private void scheduleReplenishOnResume() {
        // Only pay types 10 and 11 get resume-time replenishment; other types return at once.
        int payType = PayManagerImpl.getInstance().getCurrentPayType();
        if (11 != payType && 10 != payType) {
            return;
        }

        boolean isOpen = this.isOpenAutoConsume();
        if (!isOpen) {
            return;
        }
        // Runs 2500 ms later on the main thread; the replenishment it starts still does its
        // network work on a worker thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 订单已正常支付成功时不再补单
                boolean nomalPaySuccess = OrderManager.this
                        .isArealdyPaySucc(getCurrentOrderId());
                LogUtil.d("pay-manager", "order onresume replenishmentPayOrder = " + nomalPaySuccess);
                if(nomalPaySuccess){
                    LogUtil.d("pay-manager", "onresume supplement but already nomalry pay finish,so reture [wx]");
                    return ;
                }
                OrderManager.getInstance().replenishmentPayOrderOnResume(supplementCallback);
            }
        }, 2500);
    }

    /**
     * Callback for resume-time replenishment. Orders already in state 2 are dropped first. Each
     * other successful consume is recorded under KEY_PAYSUCCESS_AFTER_REPLENISH, set to state 5 in
     * the map, then handed to PayManagerImpl for dispatch.
     */
    protected final ConsumeCallback supplementCallback = new ConsumeCallback() {
        @Override
        public void onResult(OrderConsumeResult result, UnshippedOrder order) {
            String marketOrderId = result.getOrderId();

            // 订单已正常支付成功时不再补单
            boolean existPaySuccess = OrderManager.getInstance().isArealdyPaySucc(marketOrderId);
            if (existPaySuccess) {
                LogUtil.d("pay-manager", "onresume supplement but already nomalry pay finish,so reture [base]");
                return;
            }

            if (result != null && result.isConsumeSuccess()) {
                LogUtil.d("pay-manager", "设置补单支付 STATE_PAY_SIGLE_SUPPLEMENT");
                OrderManager.this.appendeLocalOrderState(KEY_PAYSUCCESS_AFTER_REPLENISH, result.getOrderId());
                OrderManager.getInstance().modifyOrderState(result.getOrderId(), 5);
                PayManagerImpl.getInstance().tryDispenseSingleSupplementResult(result, order);
            }
        }
    };

    public void replenishmentPayOrder() {
        // A null callback sends successes down the listener path in replenishmentPayOrder.
        replenishmentPayOrder(null);
    }

    public void replenishmentPayOrderOnResume(ConsumeCallback callback) {
        replenishmentPayOrder(callback);
    }

    /**
     * Returns at once when auto consume is off; otherwise the whole query-and-consume run happens
     * on a new thread, so this method does not block.
     */
    public void replenishmentPayOrder(final ConsumeCallback consumeCallback) {
        boolean isOpen = this.isOpenAutoConsume();
        if (!isOpen) {
            return;
        } else {
            if (null == consumeCallback) {
                LogUtil.d("pay-manager",  "启动补单 ===> ");
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                consumeUnshippedOrders(new ConsumeCallback() {
                    @Override
                    public void onResult(OrderConsumeResult result, UnshippedOrder order) {
                        if (result != null) {
                            LogUtil.d("pay-manager", "补单、消耗结果 ===> " + result.toString());
                        }
                        if (consumeCallback != null) {
                            consumeCallback.onResult(result, order);
                        } else {
                            // With no caller callback, the id falls back to the order's own id
                            // when the result has none. An id flagged under
                            // KEY_PAYSUCCESS_NOT_CONSUME has its flag removed and the listener is
                            // not told; any other id goes to the listener.
                            String tmpOrderId = result.getOrderId();
                            if (TextUtils.isEmpty(tmpOrderId)) {
                                tmpOrderId = order.getOrderId();
                            }
                            if (existLocalOrderState(KEY_PAYSUCCESS_NOT_CONSUME, tmpOrderId)) {
                                LogUtil.d("pay-manager", "already return paysuccess, launch consume no return");
                                removeLocalOrderState(KEY_PAYSUCCESS_NOT_CONSUME, tmpOrderId);
                            } else {
                                if (consumeSuccessListener != null) {
                                    consumeSuccessListener.onConsumeSuccess(result, order);
                                }
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Runs on the calling thread and blocks for every network call.
     */
    private void consumeUnshippedOrders(ConsumeCallback consumeCallback) {
        LogUtil.d("pay-manager",  "是否在主线程补单 ==> " + (isMainThread() ? "是" : "否"));
        // 查询订单数据
        final List<UnshippedOrder> orders = queryUnshippedOrder();
        // queryUnshippedOrder returns null for every failure and for an empty list, so both end
        // the run here.
        if (orders == null || orders.size() == 0) {
            LogUtil.d("pay-manager", "无补单信息，无需补单");
            return;
        }
        // Lets the retry loop hand the original UnshippedOrder back with each late success.
        HashMap<String, UnshippedOrder> ordersMap = new HashMap<>();
        // A copy-on-write list, because the retry loop removes entries while iterating; its
        // iterator walks a snapshot, so removal does not disturb the loop.
        CopyOnWriteArrayList<String> failOrders = new CopyOnWriteArrayList<>();
        for (UnshippedOrder order : orders) {
            final String tmpOrderId = order.getOrderId();
            LogUtil.d("pay-manager", "begin consume tmpOrderId ===> " + tmpOrderId);
            ordersMap.put(tmpOrderId,order);
            OrderConsumeResult consumeResult = consumePayOrderInternal(tmpOrderId);
            if (consumeResult != null && consumeResult.isConsumeSuccess()) {
                LogUtil.d("pay-manager", "consumePayOrderInternal 补单消耗成功，通知发货");
                if (consumeCallback != null) {
                    // The order id is set on the result before the callback because the listener
                    // path reads it from there.
                    consumeResult.setOrderId(tmpOrderId);
                    consumeResult.setNomalMsg("补单消耗成功");
                    consumeCallback.onResult(consumeResult, order);
                }
            } else {
                LogUtil.d("pay-manager", "consumePayOrderInternal 补单消耗失败，加入重新消耗列表");
                failOrders.add(tmpOrderId);
            }
        }
        // 失败订单最多重试10轮
        int maxTimes = 10;
        // Up to 10 rounds, each retrying every still-failed id at once with no pause. A success is
        // removed and reported, and the loop ends early when the list empties. One order that
        // always fails is sent to consumePayOrderInternal 11 times in all.
        while (maxTimes > 0) {
            if (failOrders.isEmpty()) {
                LogUtil.d("pay-manager", "consumeFailOrders 补单列表无待消耗订单");
                break;
            }
            for (String failOrder : failOrders) {
                OrderConsumeResult consumeResult = consumePayOrderInternal(failOrder);
                if (consumeResult != null && consumeResult.isConsumeSuccess()) {
                    LogUtil.d("pay-manager", "consumeFailOrders 补单消耗成功，通知发货");
                    failOrders.remove(failOrder);
                    if (consumeCallback != null) {
                        consumeResult.setOrderId(failOrder);
                        consumeResult.setNomalMsg("补单消耗成功");
                        consumeCallback.onResult(consumeResult, ordersMap.get(failOrder));
                    }
                }
            }
            maxTimes--;
            LogUtil.d("pay-manager", "consumeFailOrders maxTimes ==> " + maxTimes);
        }
        // Orders still failing after the last round are only logged here.
        if (!failOrders.isEmpty()) {
            for (String failOrder : failOrders) {
                LogUtil.d("pay-manager", "consumeFailOrders 补单未消耗成功订单 ==> " + failOrder);
            }
        }
    }

    /**
     * 查询当前设备相关还未发货的订单列表
     */
    public List<UnshippedOrder> queryUnshippedOrder() {
        // The query carries app id, device identifier and timestamp; the answer is parsed by
        // parseUnshippedOrders.
        String value = buildUnshippedParam();
        String url = Utils.getHostUrl("p", "/pay/order/v2/shipped") + "?value=" + value;
        LogUtil.d("pay-manager", "unshiped order url = " + url);
        HttpResponse httpResponse = HttpClientManager.getInstance().postDataSync(url, "");
        // Returns null for no response, non-200 status, empty body or any parse failure.
        if (httpResponse == null) {
            return null;
        }
        int retCode = httpResponse.getCode();
        LogUtil.d("pay-manager", "unshiped  response = " + httpResponse.toString());
        if (retCode != 200) {
            return null;
        } else {
            String result = httpResponse.getBody();
            LogUtil.d("pay-manager", "unshiped  response body = " + result);
            if (TextUtils.isEmpty(result)) {
                LogUtil.d("pay-manager", "unshiped body empty");
                return null;
            } else {
                return parseUnshippedOrders(result.toString());
            }
        }
    }

    private List<UnshippedOrder> parseUnshippedOrders(String jsonRet) {
        if (TextUtils.isEmpty(jsonRet)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);
            // The body's own code must be 200 as well as the HTTP status.
            int code = jsonObject.getInt("code");
            if (code != 200) {
                return null;
            }
            // getJSONArray throws when list is absent, so that case also returns null through the
            // catch.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray == null || jsonArray.length() == 0) {
                LogUtil.d("pay-manager", "无未发货订单");
                return null;
            }
            List<UnshippedOrder> resultOrders = new ArrayList<>();
            // Every field is read with getString, so one entry lacking any of them makes the whole
            // parse return null.
            for (int i = 0; i < jsonArray.length(); i++) {
                UnshippedOrder unshippedOrder = new UnshippedOrder();
                unshippedOrder.setOrderId(jsonArray.getJSONObject(i).getString("orderid"));
                unshippedOrder.setExpireTime(jsonArray.getJSONObject(i).getString("expireTime"));
                unshippedOrder.setTradeState(jsonArray.getJSONObject(i).getString("tradeState"));
                unshippedOrder.setPayDesc(jsonArray.getJSONObject(i).getString("payDesc"));
                unshippedOrder.setPayId(jsonArray.getJSONObject(i).getString("payId"));
                unshippedOrder.setPayPrice(jsonArray.getJSONObject(i).getString("payPrice"));
                unshippedOrder.setPayType(jsonArray.getJSONObject(i).getString("payType"));
                resultOrders.add(unshippedOrder);
            }
            LogUtil.d("pay-manager", "未发货订单列表：\n" + resultOrders.toString());
            return resultOrders;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paid means the id is in the map with state 2; empty ids are never treated as paid.
     */
    public boolean isArealdyPaySucc(final String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        } else if (this.orderPayDuplicate == null) {
            return false;
        } else if (orderPayDuplicate.containsKey(id) && orderPayDuplicate.get(id) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Config key AutoConsume: empty means on; otherwise only "true" in any letter case counts, so
     * "TRUE" is on and "yes" is off.
     */
    public boolean isOpenAutoConsume() {
        String value = ConfigVigame.getInstance().getValue("AutoConsume");
        LogUtil.d("pay-manager", "autoConsume ==> " + value);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        return TextUtils.equals("true", value.toLowerCase());
    }

    public void modifyOrderState(final String id, int status) {
        //修改支付订单状态
        if (orderPayDuplicate != null && !TextUtils.isEmpty(id)) {
            // Overwrites any earlier state for the id; empty ids are ignored.
            orderPayDuplicate.put(id, status);
        }
    }

    /**
     * 添加本地缓存标识
     */
    public void appendeLocalOrderState(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Appends the id plus '#', so with "a1#" stored, adding "b2" stores "a1#b2#"; a repeated
        // id is stored twice.
        String has = MMKVUtils.getString(key, "");
        MMKVUtils.putString(key, new StringBuilder(has).append(orderId).append("#").toString());
    }

    public boolean existLocalOrderState(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        String has = MMKVUtils.getString(key, "");
        if (TextUtils.isEmpty(has)) {
            return false;
        }
        // A substring test on the joined string, not a split into separate ids.
        return has.contains(orderId);
    }

    public void removeLocalOrder(String realOrderId, String tmpOrderId) {
        // Clears the before-replenish entry, keyed by realOrderId when given, otherwise by
        // tmpOrderId.
        removeLocalOrderState(KEY_PAYSUCCESS_BEFORE_REPLENISH,
                TextUtils.isEmpty(realOrderId) ? tmpOrderId : realOrderId);
    }

    public void removeLocalOrderState(String key, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        String has = MMKVUtils.getString(key, "");
        if (TextUtils.isEmpty(has)) {
            return;
        }
        // Drops one id-plus-'#' entry: removing "a1" from "a1#b2#" leaves "b2#". replaceFirst
        // reads its first argument as a regular expression.
        MMKVUtils.putString(key, has.replaceFirst(orderId + "#", ""));
    }

    /**
     * Returns the first non-empty value of get_imei, get_oaid, get_androidid and get_uuid, or an
     * empty string when all are empty.
     */
    private String getDeviceIdentifier() {
        String imei = Utils.get_imei();
        if(!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String oaid = Utils.get_oaid();
        if(!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String androidid = Utils.get_androidid();
        if(!TextUtils.isEmpty(androidid)) {
            return androidid;
        }
        String uuid = Utils.get_uuid();
        if(!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        return "";
    }

    /**
     * 查询未发货订单参数构造
     */
    private String buildUnshippedParam() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appid", Utils.get_appid());
            hashMap.put("deviceId", getDeviceIdentifier());
            // Timestamp in whole seconds, which is also covered by the signature.
            hashMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Signed before sign is added, so the signature covers only appid, deviceId and
            // timestamp.
            String sign = signParams(hashMap);
            JSONObject jsonObject = new JSONObject(hashMap);
            jsonObject.put("sign", sign);
            // The JSON including sign is Base64-encoded and appended as the value query parameter;
            // any exception gives an empty string.
            String encode = Base64Util.encode(jsonObject.toString());
            LogUtil.d("pay-manager", "unshipped encode = " + encode);
            return encode;
        } catch (Exception error) {
            LogUtil.d("pay-manager", "unshipped error = " + error.toString());
        }
        return "";
    }

    /**
     * 消耗订单参数构造
     * @param tmpOrderId 商户订单号
     */
    private String buildConsumeParam(final String tmpOrderId) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("appid", Utils.get_appid());
            // The merchant order id is sent as transactionId.
            hashMap.put("transactionId", tmpOrderId);
            hashMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String sign = signParams(hashMap);
            JSONObject jsonObject = new JSONObject(hashMap);
            jsonObject.put("sign", sign);
            String encode = Base64Util.encode(jsonObject.toString());
            LogUtil.d("pay-manager", "consume encode = " + encode);
            return encode;
        } catch (Exception error) {
            LogUtil.d("pay-manager", "consume error = " + error.toString());
        }
        return "";
    }

    /**
     * Keys are sorted by the TreeMap, and null or empty values and any sign key are skipped. Pairs
     * are joined as key=value&, then key= and the app key are appended, and the MD5 is
     * upper-cased. For appid=A, timestamp=T, transactionId=X the signed text is
     * appid=A&timestamp=T&transactionId=X&key= followed by the app key.
     */
    private String signParams(HashMap<String, String> treeMap) {
        StringBuffer buffer = new StringBuffer();
        Map<String, String> signMap = new TreeMap<>(treeMap);
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            if (null != entry.getValue() && entry.getValue().length() > 0 && !"sign".equals(entry.getKey())) {
                buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        buffer.append("key=").append(Utils.get_appkey());
        return MD5Util.MD5Encode(buffer.toString()).toUpperCase();
    }

    /**
     * Receives successes from replenishment runs started with no callback, together with the
     * recovered order.
     */
    public interface ConsumeSuccessListener {
        void onConsumeSuccess(OrderConsumeResult consumeResult, UnshippedOrder recoveryBill);
    }

    public void addConsumeSuccessListener(ConsumeSuccessListener listener) {
        // Replaces any listener set earlier; passing null stops notifications.
        this.consumeSuccessListener = listener;
    }
}

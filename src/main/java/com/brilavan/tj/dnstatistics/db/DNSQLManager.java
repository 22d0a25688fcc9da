/*
 * Buffers statistics events in a local SQLite table and uploads them in batches. save appends
 * rows. queryAndSend is gated by isLimitDataSend and the volatile data_states flag; on a pool
 * thread it reads the oldest rows, deletes them, wraps them in the SDK field object, encodes that
 * and posts it to the main URL, falling back to ipDomainSend on the IP URL. Failure paths put the
 * batch back through sendFailedInsertHistoricalData, and a fully successful reply feeds
 * keyBehaviorParameter. initDB must run first; until then save, delete and queryAndSend do
 * nothing.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNOKHttpUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSQLManager {
    private static DNSQLManager instance = null;
    /**
     * Created once by initDB and never replaced; the null checks below cover calls made before
     * initDB has run.
     */
    private DatabaseHelper mDatabaseHelper;

    // 0，可以发送数据，1，正在发送数据
    public volatile int data_states = 0;

    private DNSQLManager() {
    }

    public static DNSQLManager getInstance() {
        if (null == instance) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    /**
     * Repeated calls keep the first helper and ignore the new context.
     */
    public void initDB(Context context) {
        if (this.mDatabaseHelper == null) {
            this.mDatabaseHelper = new DatabaseHelper(context, "dn_statistics.db", null, 1);
        }
    }

    /**
     * ids is a comma-separated id list such as "7,8,9", built by queryAndSend and placed inside
     * the IN clause; errors are only logged.
     */
    public void delete(String ids) {
        if (this.mDatabaseHelper == null) {
            LogUtil.i("tj-dnstatistics", "delete event data to DB error or databaseHelper is null.");
            return;
        }

        try {
            // 删除本次发送的数据
            mDatabaseHelper.getWritableDatabase().execSQL("delete from dn_statistics where id in(" + ids + ")");
            LogUtil.i("tj-dnstatistics", " delete the data ID in this transmission: " + ids + " to DB.");
        } catch (Throwable th) {
            th.printStackTrace();
            LogUtil.e("tj-dnstatistics", th.getMessage());
        }

    }

    /**
     * Returns the row count, or -1 when the query fails, which includes the helper not yet having
     * been created by initDB.
     */
    public synchronized int getEventCount() {
        Cursor rawQuery = null;

        try {
            rawQuery = mDatabaseHelper.getWritableDatabase().rawQuery("select count(*) from dn_statistics", null);
            rawQuery.moveToFirst();
            return rawQuery.getInt(0);
        } catch (Throwable th) {
            LogUtil.e("tj-dnstatistics", "getEventCount error:" + th.getMessage());
        } finally {
            if (rawQuery != null) {
                rawQuery.close();
            }
        }
        return -1;
    }

    /**
     * Uses bound arguments. Because id autoincrements, the order by id asc in queryAndSend follows
     * insertion order. With no helper, the event is dropped after a log line.
     */
    public void save(String event_key, String event_values) {
        LogUtil.d("tj-dnstatistics", "save: " + event_key);
        if (this.mDatabaseHelper == null) {
            LogUtil.i("tj-dnstatistics", "save event data to DB error or databaseHelper is null");
            return;
        }
        try {
            mDatabaseHelper.getWritableDatabase().execSQL("insert into dn_statistics(event_key,event_values) values(?,?)",
                    new String[]{event_key, event_values});
        } catch (Throwable th) {
            th.printStackTrace();
            LogUtil.e("tj-dnstatistics", th.getMessage());
        }
    }


    /**
     * Synchronized so that the isLimitDataSend check and setting data_states to 1 happen together
     * for callers on different threads; the network work runs on the pool after this method
     * returns.
     */
    public synchronized void queryAndSend(){
        if (isLimitDataSend()) {
            return;
        }

        // 准备发送数据
        data_states = 1;

        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                JSONArray events = null;
                // Takes at most getMount() rows, oldest first, so a large backlog drains over
                // several calls.
                Cursor rawQuery = mDatabaseHelper.getWritableDatabase().rawQuery("select id, event_key, event_values from dn_statistics order by id asc limit " + DNDataUtils.getInstance().getMount(), null);

                int count = rawQuery.getCount();

                // 当前无数据不进行发送
                if (0 == count) {
                    rawQuery.close();
                    data_states = 0;
                    LogUtil.i("tj-dnstatistics", " current not data, data_states set 0.");
                    return;
                }

                try {
                    // sdkField is expected to hold an "events" array; if getJSONArray throws,
                    // events stays null and the catch only resets the flag.
                    JSONObject sdkField = DNFieldManager.getInstance().getSDKField();

                    sdkField.put("umid", SystemInformation.getInstance().getUMID());
                    sdkField.put("android_id", SystemInformation.getInstance().getAndroidId());
                    // timestamp uses the calibrated clock, which isLimitDataSend requires before
                    // any send.
                    sdkField.put("timestamp", DNTimeUtils.getInstance().getDate().getTime());
                    sdkField.put("eventsize", count);
                    // events is the array inside sdkField, so each put below fills the payload
                    // directly.
                    events = sdkField.getJSONArray("events");
                    while (rawQuery.moveToNext()) {
                        // Only id and event_values are read; event_key is not part of the upload.
                        int ID = rawQuery.getInt(rawQuery.getColumnIndex("id"));
                        String event_value = rawQuery.getString(rawQuery.getColumnIndex("event_values"));

                        events.put(checkData(event_value));
                        stringBuffer.append(ID + ",");
                    }

                    rawQuery.close();

                    // Drops the trailing comma, so ids 7, 8 and 9 give "7,8,9".
                    if (stringBuffer.length() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }

                    // 将当前的数据从数据库中删除
                    delete(stringBuffer.toString());

                    // From here the batch exists only in memory because its rows are already
                    // deleted, so each failure branch below reinserts events to keep them.
                    String data_string = sdkField.toString();

                    LogUtil.i("tj-dnstatistics", "send data: " + data_string);

                    // 加密数据
                    byte[] bytes = DNDataUtils.getInstance().encodeData(data_string);

                    // The encoded bytes are kept so that ipDomainSend can post the identical
                    // payload to the IP URL.
                    String bd_url = DNDataUtils.getInstance().getBD_URL();
                    HttpResponse response = HttpClientManager.getInstance().postDataSync(bd_url, bytes);

                    String respBody = response.getBody();
                    LogUtil.i("tj-dnstatistics", "https url: " + bd_url  + " ,body: " + respBody);

                    // The status code is turned into a string so it can be compared with
                    // DNOKHttpUtils.HTTP_STATUS_OK.
                    String resp_code = "" + response.getCode();
                    if (DNOKHttpUtils.HTTP_STATUS_OK.equals(resp_code)) {
                        // A body that is not JSON throws here and goes to the catch, which
                        // reinserts the batch.
                        JSONObject jsonObject = new JSONObject(respBody);
                        int errCode = jsonObject.optInt("errCode");
                        String errMsg = jsonObject.optString("errMsg");
                        // Success needs both the HTTP status check and errCode 200 in the body; a
                        // missing errCode reads as 0 and takes the fallback.
                        if (errCode == 200) {
                            keyBehaviorParameter(jsonObject);
                            data_states = 0;
                            LogUtil.d("tj-dnstatistics", "end succes! data_states set 0," + "code: " + errCode + " msg: " + errMsg);
                        } else {
                            // 发送失败 将此数据通过IP 备份域名发送
                            ipDomainSend(bytes, events);
                        }
                    } else {
                        // 发送失败 将此数据通过IP 备份域名发送
                        ipDomainSend(bytes, events);
                    }

                } catch (Throwable th) {
                    // Reached by JSON, encoding or network errors on the main URL; the batch is
                    // reinserted only if events was obtained before the error.
                    th.printStackTrace();
                    // 发送过程异常 将本次已删除的事件 重新插入数据库
                    if (events != null) {
                        sendFailedInsertHistoricalData(events);
                    }
                    // 发送过程异常 将data_states = 0
                    data_states = 0;

                    if (rawQuery != null) {
                        rawQuery.close();
                    }
                    LogUtil.e("tj-dnstatistics", "queryAndSend Throwable: " + th);
                }
            }
        });
    }

    /**
     * Saves attribution values from a successful reply. Each of groupid, planid and creativeid is
     * stored only while no value is stored yet, so the first non-empty one wins and later replies
     * do not change it.
     */
    public void keyBehaviorParameter(JSONObject jsonObject) {
        LogUtil.d("tj-dnstatistics", " keyBehaviorParameter.");

        String dn_group_id = MMKVUtils.getString(StringConfig.dn_group_id, "");

        // 未保存过groupid
        if (TextUtils.isEmpty(dn_group_id)) {
            String groupid = jsonObject.optString("groupid");
            if (!TextUtils.isEmpty(groupid)) {
                MMKVUtils.putString(StringConfig.dn_group_id, groupid);
                LogUtil.d("tj-dnstatistics", " mmkv put groupid: " + groupid);
            }
        }

        String dn_plan_id = MMKVUtils.getString(StringConfig.dn_plan_id, "");

        // 未保存过planid
        if (TextUtils.isEmpty(dn_plan_id)) {
            String planid = jsonObject.optString("planid");
            if (!TextUtils.isEmpty(planid)) {
                MMKVUtils.putString(StringConfig.dn_plan_id, planid);
                LogUtil.d("tj-dnstatistics", " mmkv put planid: " + planid);
            }
        }

        // 未保存过creativeid
        String dn_advertisement_id = MMKVUtils.getString(StringConfig.dn_advertisement_id, "");

        if (TextUtils.isEmpty(dn_advertisement_id)) {
            String creativeid = jsonObject.optString("creativeid");
            if (!TextUtils.isEmpty(creativeid)) {
                MMKVUtils.putString(StringConfig.dn_advertisement_id, creativeid);
                LogUtil.d("tj-dnstatistics", " mmkv put creativeid: " + creativeid);
            }
        }

        // 未设置过渠道
        if (!DNDataUtils.getInstance().isSetBuyChannel()) {

            // The buy channel is applied only when both channel and campaginId are non-empty;
            // either one alone is ignored.
            String channel = jsonObject.optString("channel");
            String campaginId = jsonObject.optString("campaginId");

            if (!(TextUtils.isEmpty(channel) || TextUtils.isEmpty(campaginId))) {
                // Sets the channel through CoreManager and records two MMKV flags for it.
                CoreManager.getInstance().setBuyChannel(channel, campaginId, 0);
                MMKVUtils.putBoolean("mmkv_is_set_buychannel", true);
                MMKVUtils.putInt("wb_channel_got", 1);
                LogUtil.d("tj-dnstatistics", " mmkv put campaginId : " + campaginId + " ,channel: " + channel);
            }
        }
    }

    /**
     * Returns true to skip this send. The checks run in order and stop at the first hit: a send in
     * flight, no network, clock not calibrated, missing ids near init, no helper.
     */
    public boolean isLimitDataSend() {
        // 正在发送数据, 不重复发送
        if (data_states == 1) {
            LogUtil.i("tj-dnstatistics", " data_states = 1,->return");
            return true;
        }

        // 当前无网络不进行发送
        if (!DNDataUtils.getInstance().isNetworkAvailable(DNLogicManager.getInstance().mContext)) {
            LogUtil.i("tj-dnstatistics", " network is error,->return ");
            return true;
        }

        // 网络时间未校准
        if (!DNTimeUtils.getInstance().isCalibrated) {
            // Starts calibration and skips this round; a later call can send once isCalibrated
            // turns true.
            DNTimeUtils.getInstance().checkTime();
            LogUtil.i("tj-dnstatistics", " ntp time is false,->return ");
            return true;
        }

        // umid 或 android_id 为空时 不进行发送数据
        long now = System.currentTimeMillis();
        // initTime comes from VariableData, where 0 means it was never recorded.
        long initTime = VariableData.getInstance().initTime;

        // 未记录初始化时间
        if (initTime == 0L) {
            if (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID())) {
                LogUtil.i("tj-dnstatistics", " initTime: " + initTime + " ,umid or android_id is null,->return");
                return true;
            }
        }

        // 初始化不足1分钟
        if ((now - initTime) <= (1000 * 60)) {
            // For example, an initTime recorded 30000 ms ago gives 30000 ≤ 60000, so both ids are
            // required; after 61000 ms this check is passed over and sending goes on even with an
            // empty id. With initTime 0 the difference is the whole epoch time, so only the check
            // above applies.
            if (TextUtils.isEmpty(SystemInformation.getInstance().getAndroidId()) || TextUtils.isEmpty(SystemInformation.getInstance().getUMID())) {
                LogUtil.i("tj-dnstatistics", " within 60 seconds ,umid or android_id is null,->return");
                return true;
            }
        }

        // 数据库为空不进行发送
        if (this.mDatabaseHelper == null) {
            LogUtil.i("tj-dnstatistics", " databaseHelper is null,->return ");
            return true;
        }

        return false;
    }

    /**
     * Posts the already encoded batch to the IP URL. Only the HTTP code is checked and the body is
     * ignored; every branch returns data_states to 0, and a non-200 code or an exception reinserts
     * events.
     */
    public void ipDomainSend(byte[] bytes, JSONArray events) {
        try {
            Response response = DNOKHttpUtils.getInstance().post(DNDataUtils.getInstance().getBD_IP_URL(), bytes);

            int code = response.code();
            if (code == 200) {
                data_states = 0;
                LogUtil.i("tj-dnstatistics", "ip send success!,data_states set 0");
            } else {
                LogUtil.i("tj-dnstatistics", "ip send fail,data_states set 0, "
                        + "code: " + code + " ,msg: " + response.message());
                // 备份域名发送失败 状态也置为可发送
                data_states = 0;
                // 发送失败 将本次发送的事件 重新插入数据库
                sendFailedInsertHistoricalData(events);
            }

        } catch (Throwable th) {
            data_states = 0;
            th.printStackTrace();
            LogUtil.i("tj-dnstatistics", "ipDomainSend Throwable: " + th);
            sendFailedInsertHistoricalData(events);
        }
    }

    /**
     * Parses one stored event. For data_status 0 it rewrites event_time from the calibrated clock:
     * elapsed_real_time 5000 and elapsedRealtime 65000 give since_event 60000, so event_time
     * becomes calibrated now minus 60000. A value of 0, or one not below the current
     * elapsedRealtime, keeps the stored event_time. Returns null when event_value is not valid
     * JSON.
     */
    public JSONObject checkData(String event_value) {
        JSONObject data = null;
        try {
            data = new JSONObject(event_value);
            // 进行校验 event_time 是否为最新时间 （相对值，针对deviceready 前埋点)
            int data_status = data.optInt("data_status");

            // 此事件为0 按时钟重新计算事件时间
            if (data_status == 0) {
                long elapsed_real_time = data.optLong("elapsed_real_time");
                long elapsed_now = SystemClock.elapsedRealtime();

                // 合法校验
                if (elapsed_real_time > 0 && elapsed_real_time < elapsed_now) {
                    // 事件发生至今经过的毫秒数（包括休眠时间）
                    long since_event = (elapsed_now - elapsed_real_time);

                    data.put("event_time", DNTimeUtils.getInstance().getDate().getTime() - since_event);
                }
            }

            //  发送的埋点事件 删除2个不需要字段
            data.remove("data_status");
            // With both helper fields stripped, a reinserted event reads as data_status 0 with
            // elapsed_real_time 0 on the next pass, so it keeps its event_time.
            data.remove("elapsed_real_time");

        } catch (Throwable th) {
            th.printStackTrace();
            LogUtil.e("tj-dnstatistics", "checkData Throwable: " + th);
        }
        return data;
    }

    /**
     * Re-saves each event under the key "send_fail". The new ids place these rows behind any rows
     * saved in the meantime. An exception ends the loop after a log line.
     */
    public void sendFailedInsertHistoricalData(JSONArray events) {
        LogUtil.i("tj-dnstatistics", " insert the previously failed data into the database again.");
        try {
            for (int i = 0; i < events.length(); i++) {
                save("send_fail", events.getJSONObject(i).toString());
            }
        } catch (Throwable th) {
            th.printStackTrace();
            LogUtil.i("tj-dnstatistics", "sendFailedInsertHistoricalData Throwable: " + th);
        }
    }
}

/*
 * Shared helper for the statistics module, reached through one lazily created instance. It holds
 * in-memory state that callers read directly: city and ip, filled in by an asynchronous location
 * lookup, and two maps of game custom values and common fields. Those maps are written to the
 * MMKVUtils store as JSON and read back by the history methods. Other methods read counters,
 * report settings and cached IDs from that store with fixed defaults, compress or expand byte
 * payloads with GZIP, and turn ad event names into derived names passed to
 * DNLogicManager.trackEvents. The save methods write only when a map is non-empty, so the history
 * methods restore stored values before new ones are merged.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.data.VariableData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 数据公共工具类
 */
public class DNDataUtils {

    /**
     * Set by the first getInstance call and then reused for every later call.
     */
    private static DNDataUtils instance;

    /**
     * Written only by the locationInit callback, so both stay empty strings until that request
     * succeeds; city is assigned before ip.
     */
    public String city = "";
    public String ip = "";

    /**
     * Merged by trackCustomParameter and historyCustomParameterToMap, holding whatever
     * JSONObject.get returns (strings, numbers, booleans or nested JSON), and stored under
     * mmkv_custom_parameter.
     */
    public HashMap<String, Object> gameCustomKVMap = new HashMap<>();
    /**
     * Replaced as a whole by setCommonFields, merged from storage by historyCommonParameterToMap,
     * and stored under mmkv_common_parameter.
     */
    public HashMap<String, Object> commonFieldMap = new HashMap<>();

    private DNDataUtils() {
    }

    public static DNDataUtils getInstance() {
        if (null == instance) {
            instance = new DNDataUtils();
        }
        return instance;
    }

    /**
     * IP和省市定位
     */
    public void locationInit() {
        // The URL comes from the tj_location_url config value; the callback runs after
        // getDataAsync returns, so city and ip can still be read as empty right after this call.
        HttpClientManager.getInstance().getDataAsync(ConfigVigame.getInstance().getValue("tj_location_url"), null, new HttpClient.HttpCallback() {

            @Override
            public void onRequestFinish(HttpResponse response) {
                if (!TextUtils.isEmpty(response.getBody())) {
                    try {
                        JSONObject object = new JSONObject(response.getBody());

                        // getJSONObject throws when location is missing, which skips both
                        // assignments; optString gives an empty string for a missing city or ip.
                        JSONObject lJsonObject = object.getJSONObject("location");
                        city = lJsonObject.optString("city");

                        ip = object.optString("ip");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.e("tj-dnstatistics", "locationInit is error: " + ex.getMessage());
                    }
                } else {
                    LogUtil.i("tj-dnstatistics", "locationInit body is null.");
                }
            }
        }, "DNDataUtils");
    }

    /**
     * 自增并保存
     *
     * @param key
     * @param incrementValue
     * @return
     */
    public synchronized int increasing(String key, int incrementValue) {
        //获取之前的值
        int number = MMKVUtils.getInt(key, 0);
        // Read, add and write all run under the instance lock, so two concurrent calls cannot both
        // start from the same old value. For example, stored 3 with incrementValue 2 stores and
        // returns 5, and a missing key starts from 0.
        number = number + incrementValue;
        //保存数值
        MMKVUtils.putInt(key, number);
        return number;
    }

    /**
     * 重置key为value
     *
     * @param key
     * @param value
     */
    public void reset(String key, int value) {
        // Overwrites the counter, so the next increasing call adds to this value.
        MMKVUtils.putInt(key, value);
    }

    /**
     * 获取ip地址
     *
     * @param ctx 上下文
     * @return String
     */
    public String getLocalIpAddress(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "getLocalIpAddress Throwable: " + e);
        }
        return "";
    }

    /**
     * 网络连接是否可用
     *
     * @param ctx 上下文
     * @return boolean
     */
    public boolean isNetworkAvailable(Context ctx) {
        try {
            // 获得网络状态管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or no active network counts as unavailable, but an exception falls
            // through to return true, so a failed check reports the network as available.
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    return false;
                } else {
                    return info.isAvailable();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "isNetworkAvailable Throwable: " + e);
        }

        return true;
    }

    public byte[] encodeData(String inStr) {
        // Compresses the platform-default-charset bytes of inStr; the buffer starts at the
        // uncompressed size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(inStr.getBytes().length);
        GZIPOutputStream gzipOut = null;
        byte[] out = null;
        try {
            gzipOut = new GZIPOutputStream(baos);
            gzipOut.write(inStr.getBytes());
            // The GZIP stream must be closed before toByteArray so the remaining deflate data and
            // trailer are written; on IOException the method returns null.
            gzipOut.close();
            out = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }

    public static byte[] unGZip(byte[] data) {
        byte[] b = null;
        GZIPInputStream gzi = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream baos = null;

        try {
            bis = new ByteArrayInputStream(data);
            gzi = new GZIPInputStream(bis);

            // Inflates in 1024-byte chunks until EOF; null, truncated or non-GZIP input is logged
            // and the method returns null.
            byte[] buf = new byte[1024];
            int size = 0;

            baos = new ByteArrayOutputStream();

            while ((size = gzi.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, size);
            }

            b = baos.toByteArray();
            baos.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "unGZip Throwable: " + e);
        } finally {
            // Each stream is closed even after a failure; close errors are only logged and do not
            // change the returned bytes.
            try {
                if (null != baos) {
                    baos.close();
                }
                if (null != gzi) {
                    gzi.close();
                }
                if (null != bis) {
                    bis.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("tj-dnstatistics", "unGZip Throwable2: " + e);
            }
        }

        return b;
    }

    /**
     * 获取友盟id(设备首次初始化后不变)
     *
     * @param context
     * @return id
     */
    public String getUMid(Context context) {
        // The ID is cached under _DN_STATISTICS_UMZID after the first non-empty value from
        // UMConfigure.getUmengZID; an empty result is not stored, so later calls ask the SDK
        // again, and an exception returns whatever was read before it.
        String UMid = MMKVUtils.getString("_DN_STATISTICS_UMZID", "");
        try {
            if (TextUtils.isEmpty(UMid)) {
                UMid = UMConfigure.getUmengZID(context);
                if (TextUtils.isEmpty(UMid)) {
                    return "";
                } else {
                    MMKVUtils.putString("_DN_STATISTICS_UMZID", UMid);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return UMid;
    }

    /**
     * 自身埋点处理
     *
     * @param eventName 事件
     * @param map       属性值
     */
    public void trackAdEvents(String eventName, HashMap<String, String> map) {
        //拼接事件名和广告位置
        String type = "";
        HashMap<String, Object> eventMap = new HashMap<>();
        // Only these six names get a type; any other name skips the renaming below and is
        // forwarded unchanged with its attributes.
        switch (eventName) {
            case "dnwx_ad":
                type = "showed";
                break;
            case "dnwx_self_ad":
                type = "show";
                break;
            case "dnwx_clicked_ad":
                type = "click";
                break;
            case "dnwx_load_ad":
                type = "load";
                break;
            case "dnwx_loaded_ad":
                type = "loaded";
                break;
            case "dnwx_load_fail":
                type = "loadfail";
                break;
        }
        //判断字段类型
        for (String key : map.keySet()) {
            // event_name is left out of the attributes. Keys containing duration with a non-empty
            // value are sent as Integer when they parse, and a value such as "1.5" stays a string.
            if ("event_name".equals(key)) {
                continue;
            }
            String value = map.get(key);
            //如果是下面的字段只需要传int
            if (key.contains("duration") && !TextUtils.isEmpty(value)) {
                try {
                    eventMap.put(key, Integer.valueOf(value));

                } catch (Exception ex) {
                    eventMap.put(key, value);
                }
            } else {
                eventMap.put(key, value);
            }
        }

        // Shown, self-shown and clicked events are reported twice. For example, dnwx_clicked_ad
        // with ad_type video and ad_pos home sends ad_video_click and then ad_video_home_click,
        // both with the same eventMap.
        if (type.length() > 0) {
            //先走共用的
            if (eventName.equals("dnwx_ad") ||
                    eventName.equals("dnwx_self_ad") ||
                    eventName.equals("dnwx_clicked_ad")) {
                //使用通用的事件名
                String event_comm = "ad_" + map.get("ad_type") + "_" + type;
                DNLogicManager.getInstance().trackEvents(event_comm, eventMap);
            }
            //广告位置
            String pos = map.get("ad_pos");
            // load, loaded and loadfail all contain "load", so their position becomes default,
            // e.g. dnwx_load_fail with ad_type video gives ad_video_default_loadfail; a missing
            // ad_type or ad_pos is concatenated as the text null.
            if (type.contains("load")) {
                pos = "default";
            }
            //自定义事件名
            String event = "ad_" + map.get("ad_type") + "_" + pos + "_" + type;
            DNLogicManager.getInstance().trackEvents(event, eventMap);
        } else {
            DNLogicManager.getInstance().trackEvents(eventName, eventMap);
        }
    }

    /**
     * 判断是否设置过渠道号
     *
     * @return boolean
     */
    public boolean isSetBuyChannel() {
        // false until mmkv_is_set_buychannel has been stored.
        return MMKVUtils.getBoolean("mmkv_is_set_buychannel", false);
    }

    //读取用户id
    public String getLoginId() {
        return MMKVUtils.getString("mmkv_login_id", "");
    }

    /**
     * 初始化记录时间
     */
    public void saveInitTime() {
        // Stores the current wall-clock time in VariableData, not in this class.
        VariableData.getInstance().initTime = System.currentTimeMillis();
    }

    /**
     * 埋点间隔时间
     *
     * @return
     */
    public int getGap() {
        // Each setting falls back to a default when nothing was stored: gap 60, batch size 30 and
        // enable flag 1.
        return MMKVUtils.getInt("mmkv_bd_gap", 60);
    }

    /**
     * 埋点打包数量
     *
     * @return
     */
    public int getMount() {
        return MMKVUtils.getInt("mmkv_bd_mount", 30);
    }

    /**
     * 埋点开关
     *
     * @return
     */
    public int getEnable() {
        return MMKVUtils.getInt("mmkv_bd_enable", 1);
    }

    /**
     * 获取远程变化的上报地址
     *
     * @return String
     */
    public String getBD_URL() {
        // A stored remote URL takes priority; an empty or missing one falls back to
        // Utils.getHostUrl with the /v4/postSdkData path.
        String url = MMKVUtils.getString("mmkv_bd_url", "");
        if (TextUtils.isEmpty(url)) {
            url = Utils.getHostUrl("d", "/v4/postSdkData");
        }
        return url;
    }

    /**
     * 获取远程变化的ip上报地址
     *
     * @return String
     */
    public String getBD_IP_URL() {
        // Same fallback pattern, with DNConstant.EVENT_REPORT_IP_URL as the default.
        String url = MMKVUtils.getString("mmkv_bd_ip", "");
        if (TextUtils.isEmpty(url)) {
            url = DNConstant.EVENT_REPORT_IP_URL;
        }
        return url;
    }

    /**
     * 返回关键字段
     *
     * @param eventName 事件名
     * @param curSec 广告单例缓存秒数
     * @return map
     */
    public HashMap<String, Object> getFieldSupplementMap(String eventName, int curSec) {
        HashMap<String, Object> publicFields = new HashMap<>();

        //计算初始化以来的时长
        int duration_s = (int) ((DNTimeUtils.getInstance().getDate().getTime() - DNLogicManager.getInstance().initTime) / 1000);
        if (duration_s < 0) {
            duration_s = 0;
        }
        publicFields.put("duration", duration_s);

        //计算广告当前值
        if (curSec == 0) {
            //这里要减去广告初始化的时间
            long sinceStart = DNTimeUtils.getInstance().getDate().getTime() - DNReport.getStartTime();
            // A curSec of 0 is replaced by the seconds since DNReport.getStartTime, so 7800 ms
            // becomes 7 after integer division.
            curSec = (int) (sinceStart / 1000);
        }

        // Values above 40 are capped at 40 in both time fields and flagged with time_error; 40 and
        // anything lower, including negatives, pass through unchanged.
        if (curSec > 40) {
            publicFields.put("time", 40);
            publicFields.put("str_time", 40);

            //存在问题的前一段速度很快的事件
            publicFields.put("time_error", "ad_time_error");
        } else {
            publicFields.put("time", curSec);
            publicFields.put("str_time", curSec);
        }

        return publicFields;
    }


    /**
     * 保存自定义参数
     *
     * @param json
     */
    public void trackCustomParameter(String json) {
        LogUtil.i("tj-dnstatistics", " trackCustomParameter json: " + json);
        try {
            if (!TextUtils.isEmpty(json)) {
                // Invalid JSON throws here before anything is merged. Otherwise each top-level key
                // overwrites a same-named entry and leaves the other entries in place.
                JSONObject jsonObject = new JSONObject(json);
                //获取JSONObject中的所有名称
                Iterator iterator = jsonObject.keys();
                String key = null;
                Object value = null;
                while (iterator.hasNext()) {
                    //获取key
                    key = (String) iterator.next();
                    value = jsonObject.get(key);
                    gameCustomKVMap.put(key, value);
                    LogUtil.i("tj-dnstatistics", " trackCustomParameter key: " + key + " value: " + value);
                }
            }

            // Runs even for empty json, rewriting the stored copy from the current map.
            saveCustomParameter();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "trackCustomParameter Throwable: " + e);
        }
    }

    //mmkv保存的自定义参数
    public void saveCustomParameter() {
        // An empty map is not written, so the previously stored JSON stays in place.
        if (null != gameCustomKVMap && gameCustomKVMap.size() > 0) {
            JSONObject json = new JSONObject(gameCustomKVMap);
            MMKVUtils.putString("mmkv_custom_parameter", json.toString());
        }
    }

    //将记录的本地数据写入map
    public void historyCustomParameterToMap() {
        try {
            // Stored keys replace in-memory values under the same key and other entries remain;
            // nested objects come back as JSONObject instances.
            String json = MMKVUtils.getString("mmkv_custom_parameter", "");
            if (!TextUtils.isEmpty(json)) {
                LogUtil.i("tj-dnstatistics", " historyCustomParameterToMap historyCustomParameter json: " + json);
                JSONObject jsonObject = new JSONObject(json);
                //获取JSONObject中的所有名称
                Iterator iterator = jsonObject.keys();
                String key = null;
                Object value = null;
                while (iterator.hasNext()) {
                    //获取key
                    key = (String) iterator.next();
                    value = jsonObject.get(key);
                    gameCustomKVMap.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "historyCustomParameterToMap Throwable: " + e);
        }
    }

    /**
     * 保存公共自定义参数
     *
     * @param map
     */
    public void setCommonFields(Map<String, Object> map) {
        try {
            // Null or empty input is ignored and keeps the current fields; otherwise the map is
            // replaced rather than merged, then stored.
            if (null != map && map.size() > 0) {
                LogUtil.i("tj-dnstatistics", "setCommonFields map: " + map);
                if (null != commonFieldMap) {
                    commonFieldMap.clear();
                    commonFieldMap.putAll(map);
                    saveCommonFields();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "setCommonFields Throwable: " + e);
        }
    }

    //mmkv保存的公共自定义参数
    public void saveCommonFields() {
        // As with saveCustomParameter, nothing is written for an empty map.
        if (null != commonFieldMap && commonFieldMap.size() > 0) {
            JSONObject json = new JSONObject(commonFieldMap);
            MMKVUtils.putString("mmkv_common_parameter", json.toString());
        }
    }

    //将记录的本地公共参数写入map
    public void historyCommonParameterToMap() {
        try {
            // Unlike setCommonFields, this merges: stored keys overwrite matching entries and
            // other entries in commonFieldMap remain.
            String json = MMKVUtils.getString("mmkv_common_parameter", "");
            if (!TextUtils.isEmpty(json)) {
                LogUtil.i("tj-dnstatistics", "historyCommonParameterToMap historyCustomParameter json: " + json);
                JSONObject jsonObject = new JSONObject(json);
                //获取JSONObject中的所有名称
                Iterator iterator = jsonObject.keys();
                String key = null;
                Object value = null;
                while (iterator.hasNext()) {
                    //获取key
                    key = (String) iterator.next();
                    value = jsonObject.get(key);
                    commonFieldMap.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "historyCommonParameterToMap Throwable: " + e);
        }
    }
}

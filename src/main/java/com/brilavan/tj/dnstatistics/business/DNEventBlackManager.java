/*
 * Keeps a list of event names that must not be reported and answers isBlack() for each event key.
 * requestServerBlackConfig() first reloads the list cached under "sdk_kafka_black". Then, at most
 * once per 6 hours as tracked by a stored timestamp, it fetches a fresh list and upload settings
 * from the server on a pool thread. A successful reply replaces the in-memory list, caches it, and
 * stores the "cfg" values under the mmkv_bd_* keys. The list is shared between the pool thread
 * that refills it and the callers of isBlack().
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNEventBlackManager {
    private static DNEventBlackManager instance;
    /**
     * Three states: -1 not yet decided, 1 fetch allowed, 0 not allowed. It is decided once per
     * instance and then reused.
     */
    private int flag = -1;
    private ArrayList<String> blackList;

    public static DNEventBlackManager getInstance() {
        if (instance == null) {
            instance = new DNEventBlackManager();
        }
        return instance;
    }

    private DNEventBlackManager() {
        blackList = new ArrayList<>();
    }

    /**
     * Only the local reload and the fetch decision happen on the caller's thread; the HTTP request
     * runs on DNThreadPools.
     */
    public void requestServerBlackConfig() {
        initLocal();
        if (isCanRequestServerBlackConfig()) {
            DNThreadPools.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient client = new HttpClient();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("appid", Utils.get_appid());
                        object.put("pid", Utils.get_prjid());
                        object.put("cha_id", Utils.getChannel());
                        object.put("imei", Utils.get_imei());
                        object.put("oaid", Utils.get_oaid());
                        object.put("lsn", Utils.get_c_lsn());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The request parameters travel as Base64-encoded JSON in the "value" query
                    // parameter.
                    String url = Utils.getHostUrl("c", "/getBlackSdkEventV2?value=") + Base64Util.encode(object.toString());
                    LogUtil.i("tj-dnstatistics", "getBlackConfig_URL: " + url);
                    HttpResponse response = client.get(url);
                    // A non-200 code or an empty body leaves the cached list and settings as they
                    // were.
                    if (response.getCode() == 200 && !TextUtils.isEmpty(response.getBody())) {
                        try {
                            LogUtil.i("tj-dnstatistics", "getBlackConfig body: " + response.getBody());
                            JSONObject json = new JSONObject(response.getBody());

                            // Names相关数据
                            if (json.has("names")) {
                                JSONArray names = json.getJSONArray("names");
                                // A missing or empty "names" array keeps the previous list instead
                                // of clearing it.
                                if (names != null && names.length() > 0) {
                                    blackList.clear();
                                    for (int i = 0; i < names.length(); i++) {
                                        blackList.add(names.getString(i));
                                    }
                                    MMKVUtils.putString("sdk_kafka_black", names.toString());
                                }
                            }

                            // cfg相关数据
                            if (json.has("cfg")) {
                                JSONObject cfg = json.optJSONObject("cfg");
                                if (cfg != null) {
                                    // optInt and optString give 0 or "" for keys absent from cfg,
                                    // and those defaults overwrite any earlier stored values.
                                    MMKVUtils.putInt("mmkv_bd_gap", cfg.optInt("bd_gap"));
                                    MMKVUtils.putInt("mmkv_bd_mount", cfg.optInt("bd_mount"));
                                    MMKVUtils.putInt("mmkv_bd_enable", cfg.optInt("bd_enable"));
                                    MMKVUtils.putString("mmkv_bd_url", cfg.optString("bd_url"));
                                    MMKVUtils.putString("mmkv_bd_ip", cfg.optString("bd_ip"));
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Restores the list saved by a previous successful fetch, so filtering works before a network
     * reply arrives or without one. Malformed JSON is printed, and the list is left as it was.
     */
    private void initLocal() {
        String sdk_kafka_black = MMKVUtils.getString("sdk_kafka_black", "");
        if (!TextUtils.isEmpty(sdk_kafka_black)) {
            try {
                JSONArray blackJsonList = new JSONArray(sdk_kafka_black);
                if (blackJsonList.length() > 0) {
                    blackList.clear();
                    for (int i = 0; i < blackJsonList.length(); i++) {
                        blackList.add(blackJsonList.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timestamp is written when a fetch is allowed, not when it succeeds, so a failed request
     * still waits 6 hours (21,600,000 ms). A stored time of 0 always allows the fetch. A gap of 2
     * hours gives flag 0 for the rest of the process. Math.abs also allows the fetch when the
     * clock has moved back by more than 6 hours.
     */
    public boolean isCanRequestServerBlackConfig() {
        if (flag == -1) {
            long currentTime = System.currentTimeMillis();
            long oldTime = MMKVUtils.getLong("sdk_kafka_black_time", 0);
            LogUtil.i("tj-dnstatistics", " requestServerBlackConfig currentTime: " + currentTime + " ,oldTime: " + oldTime);
            if (oldTime == 0 || (Math.abs(currentTime - oldTime) > (6 * 60 * 60 * 1000))) {
                MMKVUtils.putLong("sdk_kafka_black_time", currentTime);
                flag = 1;
            } else {
                flag = 0;
            }
        }
        return (flag == 1);
    }

    public boolean isBlack(String key) {
        // Any key shaped like ad_..._default_load is dropped whatever the list holds, for example
        // "ad_banner_default_load".
        if (key.startsWith("ad_") && key.endsWith("_default_load")) {
            LogUtil.i("tj-dnstatistics", "isBlack :  " + key + " remove load event ");
            return true;
        }
        // Exact, case-sensitive match against the names from the server or the cache.
        if (blackList != null && blackList.contains(key)) {
            LogUtil.i("tj-dnstatistics", "isBlack  " + key + " is in black ");
            return true;
        }
        return false;
    }

}

/*
 * Holds the server-driven event filters: a whitelist of names, a list of plain count events and a
 * list of per-ad-slot count events, each kept in memory and as a JSON string in MMKV.
 * `requestServerWhiteConfig` first loads the cached lists on the caller's thread, then on a pool
 * thread asks the server unless a request was made within six hours and names are cached. That
 * request retries with growing delays and parses the gzip JSON reply into the white flag, the
 * three lists and a cfg block. `DNLogicManager` calls `isWhiteList` and `getCountEventType` for
 * each event, and `trackCountEvent` tallies counted events in MMKV, emitting one `_count_` event
 * per thirty occurrences. The list methods are synchronized so background parsing and lookups from
 * tracking do not interleave.
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListManager {

    private static WhiteListManager instance = null;

    /**
     * Null until names are loaded from cache or server; `isWhiteList` treats null as no filtering.
     */
    private LinkedList<String> whiteNameList;//白名单

    /**
     * This list and `adCountEventList` are created in the constructor, so lookups and parsing of
     * them never see null.
     */
    private ArrayList<String> countEventList;//计数事件名单（只以_count_xxx的格式累计上报）

    private ArrayList<String> adCountEventList;//广告计数事件名单（按广告位以_count_xxx的格式累计上报）

    private WhiteListManager() {
        if (null == countEventList) {
            countEventList = new ArrayList<>();
        }
        if (null == adCountEventList) {
            adCountEventList = new ArrayList<>();
        }
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    /*请求远程黑白名单*/
    public void requestServerWhiteConfig() {
        // Runs before the background request, so filtering works with the last saved lists right
        // away.
        initWhiteListCache();

        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean canRequestServerWhiteConfig = isCanRequestServerWhiteConfig();
                    if(canRequestServerWhiteConfig){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("appid", Utils.get_appid());
                        jsonObject.put("pid", Utils.get_prjid());
                        jsonObject.put("cha_id", Utils.getChannel());
                        jsonObject.put("imei", Utils.get_imei());
                        jsonObject.put("oaid", Utils.get_oaid());
                        jsonObject.put("lsn", Utils.get_c_lsn());
                        String host = "vigame.cn";
                        String dns = "d";
                        try {
                            String dnsurl = Utils.getHostUrl(dns, "");
                            host = dnsurl.substring(dnsurl.indexOf(".") + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("tj-dnstatistics", "host Exception: " + e.getMessage());
                        }

                        jsonObject.put("host", host);
                        // The request parameters travel as Base64-encoded JSON in the query value.
                        String getWhiteListConfig_URL = Utils.getHostUrl("c", "/v2/getBigSdkEvent?value=") + Base64Util.encode(jsonObject.toString());
                        LogUtil.d("tj-dnstatistics", "getWhiteListConfig_URL: " + getWhiteListConfig_URL);
                        httpsRequest(getWhiteListConfig_URL);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtil.i("tj-dnstatistics", "requestServerWhiteConfig throwable: " + throwable);
                }
            }
        });
    }

    public void httpsRequest(String url) {
        // Allows six attempts in total. The loop returns after any 200 response, even when the
        // body is null or parsing fails, so only non-200 codes lead to a retry.
        int retry5time = 6;
        int i = 0;
        while (retry5time > 0){
            HttpResponse response = HttpClientManager.getInstance().getByteDataByUrlsync(url);
            LogUtil.i("tj-dnstatistics","whiteListConfig body: " + response);
            if (response.getCode() == 200) {
                try{
                    byte[] byteBody = response.getByteBody();
                    if(null != byteBody){
                        // The body is gzip-compressed and is decoded with the platform default
                        // charset.
                        String whiteListConfig = new String(DNDataUtils.unGZip(byteBody));
                        LogUtil.i("tj-dnstatistics", "whiteListConfig: " + whiteListConfig);
                        JSONObject whiteListConfigJsObject = new JSONObject(whiteListConfig);
                        // Each parser catches its own errors, so one malformed section does not
                        // stop the sections after it.
                        whiteFlagParse(whiteListConfigJsObject);
                        whiteListNamesParse(whiteListConfigJsObject);
                        countEventsParse(whiteListConfigJsObject);
                        adCountEventsParse(whiteListConfigJsObject);
                        cfgParse(whiteListConfigJsObject);
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                    LogUtil.i("tj-dnstatistics","httpsRequest throwable: " + throwable);
                }
                return;
            }

            //请求失败时按1、2、4、8、16分钟的间隔重试
            retry5time--;
            if(retry5time > 0){
                double delayMinutes = Math.pow(2, i);
                i += 1;
                long nextRequestTime = (long) delayMinutes * 60 * 1000;
                try {
                    LogUtil.i("tj-dnstatistics", "next request time: " + nextRequestTime / 1000 + "s.");
                    Thread.sleep(nextRequestTime);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                    LogUtil.i("tj-dnstatistics","retry5times throwable: " + throwable);
                }
            }
        }
    }

    private void whiteFlagParse(JSONObject whiteListConfigJsObject) {
        try{
            if(whiteListConfigJsObject.has("white_flag")){
                String white_flag = whiteListConfigJsObject.optString("white_flag");
                // An empty flag leaves the stored flag unchanged.
                if(!TextUtils.isEmpty(white_flag)){
                    MMKVUtils.putString("mmkv_white_flag",white_flag);
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","whiteFlagParse throwable: " + throwable);
        }
    }


    /*解析cfg配置并缓存其子参数*/
    public void cfgParse(JSONObject whiteListConfigJsObject) {
        try{
            if(whiteListConfigJsObject.has("cfg")){
                JSONObject cfgJsonObject = whiteListConfigJsObject.optJSONObject("cfg");
                if(null != cfgJsonObject){
                    // `optInt` gives 0 and `optString` gives "" for absent keys, so a sub-key
                    // missing from cfg overwrites its stored value with that default.
                    MMKVUtils.putInt("mmkv_bd_gap",cfgJsonObject.optInt("bd_gap"));
                    MMKVUtils.putInt("mmkv_bd_mount",cfgJsonObject.optInt("bd_mount"));
                    MMKVUtils.putInt("mmkv_bd_enable",cfgJsonObject.optInt("bd_enable"));
                    MMKVUtils.putString("mmkv_bd_url",cfgJsonObject.optString("bd_url"));
                    MMKVUtils.putString("mmkv_bd_ip",cfgJsonObject.optString("bd_ip"));
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","cfgParse throwable: " + throwable);
        }
    }


    public synchronized void countEventsParse(JSONObject whiteListConfigJsObject) {
        try{
            if(whiteListConfigJsObject.has("countEvents")){
                JSONArray countEvents = whiteListConfigJsObject.optJSONArray("countEvents");
                // An empty array keeps the current in-memory list, yet its text "[]" is still
                // cached; reading "[]" back in `initWhiteListCache` also keeps the list.
                if (null != countEvents && countEvents.length() > 0) {
                    countEventList.clear();
                    for (int i = 0; i < countEvents.length(); i++) {
                        countEventList.add(countEvents.getString(i));
                    }
                }

                MMKVUtils.putString("sdk_black_countevents", countEvents.toString());//缓存countEvents
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","countEventsParse Throwable: " + throwable);
        }
    }

    public synchronized void adCountEventsParse(JSONObject whiteListConfigJsObject) {
        try{
            if(whiteListConfigJsObject.has("adCountEvents")){
                JSONArray adCountEvents = whiteListConfigJsObject.optJSONArray("adCountEvents");
                // Same rule as the plain count list: an empty array keeps the list but is still
                // written to the cache.
                if (null != adCountEvents && adCountEvents.length() > 0) {
                    adCountEventList.clear();
                    for (int i = 0; i < adCountEvents.length() ; i++) {
                        adCountEventList.add(adCountEvents.getString(i));
                    }
                }

                MMKVUtils.putString("sdk_black_adcountevents", adCountEvents.toString());//缓存adCountEvents
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public synchronized void whiteListNamesParse(JSONObject whiteListConfigJsObject) {
        try{
            if (whiteListConfigJsObject.has("names")) {
                if (null == whiteNameList) {
                    whiteNameList = new LinkedList<>();
                }

                JSONArray jsonArray = whiteListConfigJsObject.getJSONArray("names");
                // An empty names array neither clears the list nor replaces the cache. The list is
                // still created above, though, so when nothing was loaded before, `isWhiteList`
                // turns from true to false.
                if(null != jsonArray && jsonArray.length() > 0){
                    whiteNameList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        whiteNameList.add(jsonArray.getString(i));
                    }
                    MMKVUtils.putString("mmkv_whiteconfig_name", jsonArray.toString());//缓存白名单列表
                }
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","whiteListNamesParse throwable: " + throwable);
        }
    }

    //系统初始化的读取缓存
    public synchronized void initWhiteListCache(){
        try{
            // The three cache keys are parsed in turn inside one try, so a malformed names string
            // also skips loading both count lists.
            String historyNameConfig = MMKVUtils.getString("mmkv_whiteconfig_name", "");
            if (!TextUtils.isEmpty(historyNameConfig)){
                if (null == whiteNameList) {
                    whiteNameList = new LinkedList<>();
                }
                LogUtil.i("tj-dnstatistics","cache names: " + historyNameConfig);
                JSONArray jsonArray = new JSONArray(historyNameConfig);
                if (jsonArray.length() > 0){
                    whiteNameList.clear();
                    for ( int i = 0; i < jsonArray.length(); i++){
                        whiteNameList.add(jsonArray.getString(i));
                    }
                }
            }

            String countEventsString = MMKVUtils.getString("sdk_black_countevents", "");
            if (!TextUtils.isEmpty(countEventsString)){
                LogUtil.i("tj-dnstatistics","cache countEvents: " + countEventsString);
                JSONArray jsonArrayCountEvents = new JSONArray(countEventsString);
                if (jsonArrayCountEvents.length() > 0){
                    countEventList.clear();
                    for ( int i = 0; i < jsonArrayCountEvents.length(); i++){
                        countEventList.add(jsonArrayCountEvents.getString(i));
                    }
                }
            }

            String adCountEventsString = MMKVUtils.getString("sdk_black_adcountevents", "");
            if (!TextUtils.isEmpty(adCountEventsString)){
                LogUtil.i("tj-dnstatistics","cache adCountEvents: " + adCountEventsString);
                JSONArray jsonArrayAdCountEvents = new JSONArray(adCountEventsString);
                if (jsonArrayAdCountEvents.length() > 0){
                    adCountEventList.clear();
                    for ( int i = 0; i < jsonArrayAdCountEvents.length(); i++){
                        adCountEventList.add(jsonArrayAdCountEvents.getString(i));
                    }
                }
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics","initWhiteListCache: " + throwable);
        }
    }

    //没有请求过、跟上次请求的时间超过6小时或本地没有白名单缓存时允许发送请求
    public boolean isCanRequestServerWhiteConfig(){
        long currentTime = System.currentTimeMillis();
        long oldTime = MMKVUtils.getLong("mmkv_whiteconfig_request_time", 0);
        String historyNameConfig = MMKVUtils.getString("mmkv_whiteconfig_name", "");
        LogUtil.i("tj-dnstatistics","requestWhiteListConfig currentTime: " + currentTime + " ,oldTime: " + oldTime + " ,historyNameConfig: " + historyNameConfig);
        // 21600000 ms is six hours, measured with the system clock rather than the calibrated one.
        // `Math.abs` also allows a request when the clock moved back by more than that. The time
        // is stored before the request runs, so a failed request still blocks the next one for six
        // hours unless the names cache is empty.
        if (oldTime == 0 || Math.abs(currentTime - oldTime) > 21600000L || TextUtils.isEmpty(historyNameConfig)){
            MMKVUtils.putLong("mmkv_whiteconfig_request_time", currentTime);
            return true;
        }
        return false;
    }

    /*判断数据是否需要进行黑白名单的过滤*/
    public synchronized boolean isWhiteList(String eventName) {
        if (null != whiteNameList) {
            int size = whiteNameList.size();
            LogUtil.i("tj-dnstatistics", "whiteList size: " + size);
            // Null means no list was loaded and returns true; an empty list returns false.
            return size > 0 && whiteNameList.contains(eventName);
        }

        return true;
    }

    public synchronized int getCountEventType(String eventName) {
        // -1 means not counted. The plain list is checked first, so a name in both lists is
        // counted as type 1.
        if(TextUtils.isEmpty(eventName)){
            return -1;
        }
        if(null != countEventList && countEventList.contains(eventName)){
            return 1;
        }
        if(null != adCountEventList && adCountEventList.contains(eventName)){
            //广告统计事件需要区分广告位
            return 2;
        }
        return -1;
    }

    /**
     * Counts live in MMKV, so they survive restarts until the threshold is reached.
     */
    public synchronized void trackCountEvent(int eventType,String eventName, Map<String, Object> eventMap) {
        if(eventType == 1){//此处统计的为普通计数事件
            DNDataUtils.getInstance().increasing("mmkv_custom_count_" + eventName,1);
            // The count is read back after increasing. Example: the thirtieth call reads 30, emits
            // `_count_` plus the name with `_counts` 30, then resets to 0. The emitted event
            // re-enters `trackEvents` under its new name, so it passes the same switch and
            // whitelist checks.
            int count = MMKVUtils.getInt("mmkv_custom_count_" + eventName, 0);
            LogUtil.i("tj-dnstatistics","trackCountEvent: " + eventName + " ,count: " + count);
            if(count >= 30){
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("_counts",count);
                DNLogicManager.getInstance().trackEvents("_count_" + eventName,maps);
                MMKVUtils.putInt("mmkv_custom_count_" + eventName, 0);
            }
        }else {//此处统计的为广告事件，广告事件的特殊性在于需要区分广告位
            // Ad events without fields are not counted.
            if(null != eventMap && eventMap.size() > 0){
                String ad_sid = (String) eventMap.get("ad_sid");
                // The key joins the name and `ad_sid` directly: "ad_show" and "s1" give
                // "mmkv_ad_count_ad_shows1". A missing `ad_sid` becomes "null" in the key.
                DNDataUtils.getInstance().increasing("mmkv_ad_count_" + eventName + ad_sid,1);
                int count = MMKVUtils.getInt("mmkv_ad_count_" + eventName + ad_sid, 0);
                LogUtil.i("tj-dnstatistics","trackCountEvent: " + eventName + " ,count: " + count);
                if(count >= 30){
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("_counts",count);
                    maps.put("sid",ad_sid);
                    DNLogicManager.getInstance().trackEvents("_count_" + eventName,maps);
                    MMKVUtils.putInt("mmkv_ad_count_" + eventName + ad_sid, 0);
                }
            }
        }
    }
}

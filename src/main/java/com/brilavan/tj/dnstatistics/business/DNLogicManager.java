/*
 * Singleton entry point of the statistics SDK: `init` wires up the whitelist, time calibration,
 * local database, report timer and cached parameters, and `trackEvents` is the single path an
 * event takes to storage. Each event is first checked by `isEventLimitTrack` against the switch,
 * the whitelist and the count lists held by `WhiteListManager`. It is then enriched with preset
 * and common fields, handed to the game business layer, saved as JSON, and flushed once thirty are
 * stored. `onCreate`, `onResume` and `onPause` share `startTime` to measure foreground duration,
 * and `onPause` also flushes stored events.
 */
package com.brilavan.tj.dnstatistics.business;

import android.content.Context;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DNLogicManager {

    /**
     * Created lazily by `getInstance`; `WhiteListManager` also reaches this manager through it
     * when it emits count events.
     */
    private static DNLogicManager instance = null;

    /**
     * Start of the current foreground span in milliseconds of the calibrated clock; 0 means no
     * span is open, which lets `onResume` open one and makes `onPause` skip the duration event.
     */
    private long startTime = 0;

    /**
     * Overwritten on every `onCreate`, unlike `startTime`, which keeps a span that is already
     * open.
     */
    public long initTime = 0;

    public Context mContext;

    private DNLogicManager() {

    }

    public static DNLogicManager getInstance() {
        if (instance == null) {
            instance = new DNLogicManager();
        }
        return instance;
    }

    public void init(Context context) {
        LogUtil.i("tj-dnstatistics", "DNStatistics SDK => init.");
        mContext = context;
        // All steps share one try, so a throw in any step skips every later step and is only
        // logged.
        try {
            // Zeroing this counter makes `_session_id` restart on each launch, while
            // `_life_session_id` is never reset in this class and keeps counting across launches.
            DNDataUtils.getInstance().reset("mmkv_event_session_id",0);
            //黑白名单业务初始化
            WhiteListManager.getInstance().requestServerWhiteConfig();
            //校准时间
            DNTimeUtils.getInstance().checkTime();
            //初始化本地数据库
            DNSQLManager.getInstance().initDB(context);
            DNDataUtils.getInstance().locationInit();
            //SystemInformation初始化
            SystemInformation.getInstance().init();
            //游戏业务初始化
            DNGameBusinessManager.getInstance().gameBusinessInit();
            //启动定时上报
            DNDataReportManager.getInstance().startTimer();
            //读取历史的自定义埋点数据
            DNDataUtils.getInstance().historyCustomParameterToMap();
            //读取历史的公共参数
            DNDataUtils.getInstance().historyCommonParameterToMap();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics", "init Throwable: " +throwable);
        }
    }

    /**
     * Synchronized so session counters and the flush threshold see one event at a time. A null map
     * is replaced so presets can be added; otherwise the caller's map is changed in place. Any
     * throwable is swallowed, so a failing event is simply dropped.
     */
    public synchronized void trackEvents(String name, Map<String, Object> maps) {
        try {
            // Blocked events end here, and counted events are tallied by `WhiteListManager`
            // instead of being stored on their own.
            if (isEventLimitTrack(name, maps)) {
                return;
            }

            if(null == maps){
                maps = new HashMap<String, Object>();
            }

            //sdk_mmc_parse_succ和sdk_b_ch埋点补充字段
            if("sdk_mmc_parse_succ".equals(name) || "sdk_b_ch".equals(name)){
                // Merged before the presets, so a preset or common field with the same key
                // overwrites a supplemented value.
                Map<String, Object> fieldSupplementMap = DNDataUtils.getInstance().getFieldSupplementMap(name, 0);
                maps.putAll(fieldSupplementMap);
            }

            //添加预设字段值
            addPresetProperties(name,maps);
            //游戏业务逻辑处理
            DNGameBusinessManager.getInstance().gameBusinessHandle(name, maps);
            //save事件到数据库
            DNSQLManager.getInstance().save(name, new JSONObject(maps).toString());

            // The batch is sent at once rather than waiting for the timer; e.g. 29 stored events
            // plus this one gives 30, so `queryAndSend` runs.
            if (DNSQLManager.getInstance().getEventCount() >= 30) {
                DNSQLManager.getInstance().queryAndSend();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /*判断事件是否被黑白名单过滤*/
    public boolean isEventLimitTrack(String name, Map<String, Object> maps) {
        // A disabled switch drops every event, count events included, because this check runs
        // first.
        if(DNDataUtils.getInstance().getEnable() == 0){
            LogUtil.i("tj-dnstatistics", "track switch is close => return.");
            return true;
        }

        String white_flag = MMKVUtils.getString("mmkv_white_flag", "");
        // Flag "1" turns on whitelist mode. `isWhiteList` returns true while no list was ever
        // loaded, so events pass then, but a loaded empty list blocks every event.
        if ("1".equals(white_flag) && !WhiteListManager.getInstance().isWhiteList(name)) {
            LogUtil.i("tj-dnstatistics", name + "white_flag: " + white_flag + ",not in whiteList => return.");
            return true;
        }

        int countEventType = WhiteListManager.getInstance().getCountEventType(name);
        // Type 1 is a plain count and 2 a per-ad-slot count; either way the event is tallied and
        // reported as limited, so it is not saved itself.
        if (countEventType != -1) {
            LogUtil.i("tj-dnstatistics", "is countEvent: " + name + " ,eventMaps: " + maps);
            WhiteListManager.getInstance().trackCountEvent(countEventType, name, maps);
            return true;
        }
        return false;
    }

    /*添加预设字段值*/
    public void addPresetProperties(String eventName, Map<String, Object> maps) {
        maps.put("event_name", eventName);
        // Uses the calibrated clock; `data_status` is 1 when `DNTimeUtils` reports `isCalibrated`
        // and 0 otherwise, marking whether `event_time` can be relied on.
        maps.put("event_time", DNTimeUtils.getInstance().getDate().getTime());
        maps.put("_none_id", UUID.randomUUID().toString());
        maps.put("_session_id", DNDataUtils.getInstance().increasing("mmkv_event_session_id", 1));
        maps.put("_life_session_id", DNDataUtils.getInstance().increasing("mmkv_event_life_session_id", 1));
        maps.put("data_status", DNTimeUtils.getInstance().isCalibrated ? 1 : 0);
        maps.put("elapsed_real_time",DNTimeUtils.getInstance().getElapsedRealtime());

        //将公共字段追加到event中
        HashMap<String, Object> commonFieldMap = DNDataUtils.getInstance().commonFieldMap;
        // Common fields go in last, so they overwrite any preset or caller-supplied key with the
        // same name.
        if(null != commonFieldMap && commonFieldMap.size() > 0){
            LogUtil.i("tj-dnstatistics","addPresetProperties commonFieldMap :" + commonFieldMap);
            maps.putAll(commonFieldMap);
        }
    }

    public void setAccountId(String accountId) {
        MMKVUtils.putString("mmkv_login_id", accountId);
    }

    /*应用创建时记录初始化时间和开始时间*/
    public void onCreate() {
        initTime = DNTimeUtils.getInstance().getDate().getTime();
        // An open span is left untouched, so foreground time already running is not lost.
        if (startTime == 0) {
            startTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    /*应用回到前台时记录开始时间*/
    public void onResume() {
        if (startTime == 0) {
            startTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    /*当前应用退到后台*/
    public void onPause() {
        LogUtil.i("tj-dnstatistics", "back to the background,startTime:"+startTime);
        if(startTime > 0){
            // Example: `startTime` 1,000,000 and now 1,060,000 give 60000 ms. Resetting
            // `startTime` lets the next `onResume` open a new span; a length of 0 or less, as
            // after the clock moves back, sends no duration event.
            int event_time_len = (int) (DNTimeUtils.getInstance().getDate().getTime() - startTime);
            startTime = 0L;

            /*统计在线时长*/
            if(event_time_len > 0)
                DNGameBusinessManager.getInstance().sendDurationEvent(event_time_len);
        }

        //切换到后台，将入库的数据拿出来发送一次
        DNSQLManager.getInstance().queryAndSend();
    }
    /*当前应用销毁*/
    public void onDestroy() {
        //释放定时任务
        DNDataReportManager.getInstance().stopTimer();
    }

    /*获取用户状态新老状态的判断*/
    public String getUserType(){
        long current_time = DNTimeUtils.getInstance().getDate().getTime();
        long launch_time = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
        //如果距首次启动时间不少于24小时则认为是老用户
        if (current_time - launch_time >= 86400000L){
            return "0";
        }
        return "1";
    }

    /*保存app的第一次启动时间*/
    public void saveLaunchTimeKey(){
        long launch_time = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
        // Only the first call writes, so later calls keep the first launch time.
        if (launch_time == 0){
            MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime());
        }
    }

    //广告事件交由DNDataUtils处理
    public void trackAdEvents(String eventName, HashMap<String, String> maps){
        DNDataUtils.getInstance().trackAdEvents(eventName,maps);
    }

    //保存初始化时间
    public void saveInitTime(){
        DNDataUtils.getInstance().saveInitTime();
    }

    //保存自定义参数
    public void trackCustomParameter(String customContent){
        DNDataUtils.getInstance().trackCustomParameter(customContent);
    }

    /********************************************************************************************************************************
     * *******************************************************************************************************************************
            业务埋点
     *******************************************************************************************************************************
     ********************************************************************************************************************************/

    //通过um_plus_game_level对业务关卡数据进行收集
    public void trackGameLevelDataEvents(int status,String level,String score){
        // Routed through `trackEvents` so level data gets the same filtering, presets and storage
        // as any other event.
        trackEvents("um_plus_game_level",DNGameBusinessManager.getInstance().getGameLevelDataMap(status,level,score));
    }

    //设置业务公共字段
    public void trackCommonFields(Map<String, Object> maps) {
        DNDataUtils.getInstance().setCommonFields(maps);
    }
}

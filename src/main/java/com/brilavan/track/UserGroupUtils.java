/*
 * Counts ad displays and records registered events in MMKV, keyed by ad type or event name. It
 * also notifies one listener when a matching event arrives. registerMonitorEvent and
 * setAppointEventListener must run before events are reported. Until then, events are not matched
 * and no callback fires.
 */
package com.brilavan.track;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserGroupUtils {

    private static UserGroupUtils instance ;

    private AppoinEventManager.AppointEventListener appointEventListener;
    private ArrayList<String> monitorEvents;

    /**
     * Prefix added to every log message from this class.
     */
    public static final String UPU = " UPU";

    public static UserGroupUtils getInstance() {
        if (instance == null) {
            instance = new UserGroupUtils();
        }
        return instance;
    }

    //统计广告展示数量
    public void adTypeDisPlayCount(String event, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayCount event: " + event + ",map: " + map);
        // Only "dnwx_ad" events with a map are counted; every other event is only logged.
        if ("dnwx_ad".equals(event) && map != null) {
            //展示总数统计
            countAdDisplayTotal(map);
            //展示区间统计
            countAdWithinDisplay(map);
            //检测事件是否有已注册事件中匹配
            if (monitorEvents != null && monitorEvents.contains(event)) {
                if (appointEventListener != null) {
                    appointEventListener.appointEventResult(event, map);
                }
            }
        }
    }

    //计算广告展示区间数
    private void countAdWithinDisplay(HashMap<String, String> map) {


        //获取上报过来的广告类型数据
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayIgnoreAdOutsideCount map: " + map);
        String adType = map.get("ad_type");
        String out = map.get("out");
        // Counts only displays whose "out" value is present and not "1". For example, "out":"0"
        // increments user_group_adwithin_video for ad_type "video", while "1" or a missing value
        // does not.
        if (!TextUtils.isEmpty(out) && !"1".equals(out)) {
            int count = MMKVUtils.getInt("user_group_adwithin_" + adType, 0);
            count++;
            MMKVUtils.putInt("user_group_adwithin_" + adType, count);
        }

    }

    //计算广告总展示数
    private void countAdDisplayTotal(HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayTotalCount map: " + map);
        //获取上报过来的广告类型数据
        String adType = map.get("ad_type");
        // A map without ad_type still increments a counter, under the key "user_group_null",
        // because string concatenation turns null into "null".
        int count = MMKVUtils.getInt("user_group_" + adType, 0);
        count++;
        MMKVUtils.putInt("user_group_" + adType, count);
    }


    //记录事件触发的时间
    public void eventTriggerStorage(String event, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-eventTriggerStorage event: " + event);
        if (TextUtils.isEmpty(event)) {
            return;
        }
        //检测事件是否有已注册事件中匹配
        if (monitorEvents != null && monitorEvents.contains(event)) {
            long time = System.currentTimeMillis();
            //记录 true
            MMKVUtils.putBoolean("user_group_" + event, true);
            MMKVUtils.putLong("user_group_time_" + event, time);
            //主动回调给使用者
            if (appointEventListener != null) {
                appointEventListener.appointEventResult(event, map);
            }
        } else {
            LogUtil.i("track-manager", UPU + "-eventTriggerStorage register list is null.");
        }
    }

    //添加事件监听
    public void registerMonitorEvent(ArrayList<String> arrayList) {
        LogUtil.i("track-manager", UPU + "-registerMonitorEvent arrayList: " + arrayList);
        // A null or empty list is ignored and the earlier list is kept. The list is kept by
        // reference, so later changes the caller makes to it affect matching.
        if (arrayList != null && arrayList.size() > 0) {
            monitorEvents = arrayList;
        }
    }

    public void setAppointEventListener(AppoinEventManager.AppointEventListener appointEventListener) {
        LogUtil.i("track-manager", UPU + "-setAppointEventListener: " + appointEventListener);
        // Passing null does not clear an existing listener; the previous one stays in place.
        if (appointEventListener != null) {
            this.appointEventListener = appointEventListener;
        }
    }
}

package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.dnstatistics.business.DNDataReportManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import java.util.HashMap;

/**
 * 统计模块入口：启动统计，转交 Activity 生命周期，接收广告事件
 */
public class TrackManager {
    private static final TrackManager instance = new TrackManager();
    private boolean started = false;
    /** 应用现有的 Activity 数：最后一个销毁即应用销毁（停止定时上报），再创建 Activity 时重新启动 */
    private int activities = 0;
    private boolean stopped = false;

    public static TrackManager getInstance() {
        return instance;
    }

    /** 启动统计（每个进程一次：DNLogicManager.init 会再次请求配置并添加定时上报） */
    public void init() {
        // DNLogicManager.init requests the config again and adds the timed report, so a second
        // init would add a second timer.
        if (started) return;
        started = true;
        DNLogicManager.getInstance().saveLaunchTimeKey();
        DNLogicManager.getInstance().init(CoreManager.getInstance().getContext());
        DNLogicManager.getInstance().saveInitTime();
    }

    public void applicationOnCreate(Application application) {
    }

    public void applicationAttachBaseContext(Application application, Context base) {
    }

    public void activityOnCreate(Activity activity) {
        // The timer is restarted only when the first activity after a full destroy is created. On
        // the very first activity, stopped is still false and init has already added the timer.
        if (activities++ == 0 && stopped) {
            stopped = false;
            DNDataReportManager.getInstance().startTimer();
        }
        DNLogicManager.getInstance().onCreate();
    }

    public void activityOnResume(Activity activity) {
        DNLogicManager.getInstance().onResume();
    }

    public void activityOnPause(Activity activity) {
        DNLogicManager.getInstance().onPause();
    }

    public void activityOnDestroy(Activity activity) {
        // Only the destroy of the last activity marks the app stopped and forwards onDestroy.
        // Earlier destroys just lower the count.
        if (--activities > 0) return;
        stopped = true;
        DNLogicManager.getInstance().onDestroy();
    }

    /**
     * 广告事件
     *
     * @param eventName dnwx_load_ad / dnwx_loaded_ad / dnwx_load_fail / dnwx_ad / dnwx_self_ad / dnwx_clicked_ad
     * @param map       ad_type, ad_pos, ad_sid 等属性
     */
    public void trackAdEvent(String eventName, HashMap<String, String> map) {
        // The ad statistics and the user-group display count both receive the same map.
        DNLogicManager.getInstance().trackAdEvents(eventName, map);
        UserGroupUtils.getInstance().adTypeDisPlayCount(eventName, map);
    }
}

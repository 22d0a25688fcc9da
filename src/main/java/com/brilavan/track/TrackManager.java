package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

/**
 * 统计模块入口（待接入统计）
 */
public class TrackManager {
    private static final TrackManager instance = new TrackManager();

    public static TrackManager getInstance() {
        return instance;
    }

    public void init() {
    }

    public void applicationOnCreate(Application application) {
    }

    public void applicationAttachBaseContext(Application application, Context base) {
    }

    public void activityOnCreate(Activity activity) {
    }

    public void activityOnResume(Activity activity) {
    }

    public void activityOnPause(Activity activity) {
    }

    public void activityOnDestroy(Activity activity) {
    }

    /**
     * 广告事件
     *
     * @param eventName dnwx_load_ad / dnwx_loaded_ad / dnwx_load_fail / dnwx_ad / dnwx_self_ad / dnwx_clicked_ad
     * @param map       ad_type, ad_pos, ad_sid 等属性
     */
    public void trackAdEvent(String eventName, HashMap<String, String> map) {
    }
}

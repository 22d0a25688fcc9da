/*
 * Base class for ad-format agents that keeps loaded SDK ad objects in a cache keyed by ad id and
 * turns SDK lifecycle events into calls on the ADParam of each request. onAdLoaded stores the
 * object, and onAdClose and onAdShowFail report to the ADParam and drop it from the cache.
 * onUserEarnedReward sets a reward flag that onAdClose reads to decide whether a video ad failed.
 * getAdObjectById clears that flag when the last shown ad was a video, so the flag and adType are
 * shared state across every ad this agent handles.
 */
package com.brilavan.ad.agent;

import android.util.SparseArray;

import com.brilavan.ad.common.ADError;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 广告基础类 封装部分逻辑
 */
public class BaseAd {

    /**
     * Always the base class name; each message prepends getClass().getSimpleName() so logs still
     * show the concrete agent.
     */
    private String logTag = BaseAd.class.getSimpleName();


    /**
     * Keyed by ADParam id; a second put with the same id replaces the earlier object.
     */
    private SparseArray<Object> adObjectCache;

    //记录激励视频广告回调结果，true:正常回调，false:非正常回调
    private boolean rewardEarned = false;
    /**
     * Type of the most recently shown ad, set in onAdShow; it stays empty until something is
     * shown, so getAdObjectById leaves the reward flag alone before then.
     */
    private String adType = "";

    public BaseAd() {
        adObjectCache = new SparseArray<>();
    }

    /**
     * 使本类的子类获取ad object
     *
     * @return
     */
    public Object getAdObjectById(int adId) {
        // Once a video has been shown, fetching any ad object resets the flag, so an earlier
        // reward cannot satisfy the next close check in onAdClose.
        if (adType.equals("video")) {
            rewardEarned = false;
        }
        // Returns null for an id that was never cached or has been removed.
        return adObjectCache != null ? adObjectCache.get(adId) : null;
    }

    /**
     * 广告被点击的封装方式
     *
     * @param adParam
     */
    public void onAdClick(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdClick");
        adParam.onClicked();
    }

    /**
     * 广告被关闭的封装方式
     *
     * @param adParam
     */
    public void onAdClose(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdClose");
        // Non-video ads count as opened when closed; a video with no reward reports failure code
        // "0", while a rewarded video reports nothing here because onUserEarnedReward already
        // called openSuccess.
        if (!"video".equals(adParam.getType())) {
            adParam.openSuccess();
        } else if (rewardEarned == false) {
            adParam.openFail("0", "reward video is no play complete");
        }
        // Closed status is set before the object is dropped, so later lookups for this id return
        // null.
        adParam.setStatusClosed();
        removeAdObjectById(adParam.getId());
    }

    /**
     * 广告被加载的封装方式
     *
     * @param adParam
     */
    public void onAdDataLoaded(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdDataLoaded");
        adParam.onDataLoaded();
    }

    /**
     * 广告的加载失败状态
     *
     * @param adParam
     * @param error
     */
    public void onAdLoadFail(ADParam adParam, ADError error) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdLoadFail code:" + error.getCode() + "message: " + error.getDesc());
        // The failure goes both to the open callback and, with the platform code and message, to
        // the load status.
        adParam.openFail(error);
        adParam.setStatusLoadFail(error.getPlatformCode(), error.platformMSG);
    }

    /**
     * 广告加载成功需要做的事情
     *
     * @param adParam
     */
    public void onAdLoaded(ADParam adParam, Object adData) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdLoaded");
        // A null adData still marks the load as successful but caches nothing for this id.
        if (adData != null)
            putAdObjectById(adParam.getId(), adData);
        adParam.setStatusLoadSuccess();
    }

    /**
     * 广告加载成功需要做的事情
     *
     * @param nativeAdData
     */
    public void onAdNativeDataLoaded(NativeAdData nativeAdData) {
        // Only the ADParam is checked for null; nativeAdData itself must not be null.
        ADParam adParam = nativeAdData.getADParam();
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " native onAdLoaded");
        adParam.setNativeDataLoadSuccess(nativeAdData);
    }

    /**
     * 广告被展现的封装方式
     *
     * @param adParam
     */
    public void onAdShow(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        // Remembers the type for getAdObjectById's reward reset.
        adType = adParam.getType();
        LogUtil.d(logTag, getClass().getSimpleName() + " onAdShow");
        adParam.onADShow();
    }

    /**
     * 广告展现有问题的封装方式
     *
     * @param adParam
     */
    public void onAdShowFail(ADParam adParam, ADError error) {
        if (adParam == null) {
            return;
        }
        // The cached object is dropped before the failure is reported.
        removeAdObjectById(adParam.getId());
        adParam.openFail(error);
    }


    /**
     * 激励视频广告完成播放的逻辑
     *
     * @param adParam
     */
    public void onUserEarnedReward(ADParam adParam) {
        if (adParam == null) {
            return;
        }
        LogUtil.d(logTag, getClass().getSimpleName() + " onUserEarnedReward");
        // Success is reported at reward time, and the flag set next stops onAdClose from reporting
        // a failure for the same video.
        adParam.openSuccess();
        rewardEarned = true;
    }

    /**
     * 将广告对象放入Cache中
     *
     * @param adId
     * @param ad
     */
    public void putAdObjectById(int adId, Object ad) {
        adObjectCache.put(adId, ad);
        // The log includes the cache size after the insert.
        LogUtil.d(logTag, getClass().getSimpleName() + " putAdObjectById:" + adId + " and cacheAdArray size: " + adObjectCache.size());
    }

    /**
     * 将广告对象从cache中移除
     *
     * @param adId
     */
    public void removeAdObjectById(int adId) {
        // A missing id is only logged; nothing is thrown.
        if (null != adObjectCache && null != adObjectCache.get(adId)) {
            adObjectCache.remove(adId);
            LogUtil.d(logTag, getClass().getSimpleName() + " removeAdObjectById:" + adId + " and cacheAdArray size: " + adObjectCache.size());
        } else {
            LogUtil.d(logTag, getClass().getSimpleName() + "removeAdObjectById fail: " + adId);
        }
    }

}

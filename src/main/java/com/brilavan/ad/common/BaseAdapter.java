/*
 * Base for each ad-platform adapter: it holds an optional agent per ad format plus an init agent,
 * and routes load, open, close and cache-clear requests to an agent by the ADParam type string. An
 * unknown type sets a load-fail status on the ADParam, while a known type whose agent is null is
 * skipped with no status change. Loading is deferred while SDK init is pending (rechecked every 2
 * seconds) or while a per-adapter delay is configured. Lifecycle and application hooks are empty
 * defaults for subclasses to override.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.ad.agent.BaseAd;
import com.brilavan.ad.agent.BaseBannerAgent;
import com.brilavan.ad.agent.BaseInitAgent;
import com.brilavan.ad.agent.BaseIntersitialAgent;
import com.brilavan.ad.agent.BaseMsgAgent;
import com.brilavan.ad.agent.BaseRewardVideoAgent;
import com.brilavan.ad.agent.BaseSplashAgent;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;

public abstract class BaseAdapter {
    /**
     * Filled in during construction from getLogTag, so a subclass changes it by overriding that
     * method.
     */
    public String TAG = getLogTag();
    /**
     * When null, loadAD treats the SDK as already initialised.
     */
    public BaseInitAgent baseInitAgent = null;

    /**
     * Any agent may stay null; requests for its types are then ignored.
     */
    public BaseBannerAgent baseBannerAgent = null;
    public BaseMsgAgent baseMsgAgent = null;
    public BaseRewardVideoAgent baseRewardVideoAgent = null;
    public BaseSplashAgent baseSplashAgent = null;
    public BaseIntersitialAgent baseIntersitialAgent = null;

    /**
     * Delay in seconds before a load is dispatched; 0 dispatches at once.
     */
    private int delayLoadAdTime = 0;

    public String getLogTag(){
        return BaseAdapter.class.getSimpleName();
    }
    public abstract String getName();

    public boolean init(Activity activity) {
        return true;
    }

    public NativeAdData getNativeAd(ADParam adParam){
        return null;
    }

    public abstract void checkAD(ADParam adParam);

    public void loadAndShowAD(ADParam adParam) {

    }

    /**
     * Six native types ("msg", "yuans", "natSplash", "draw", "icon", "miniVideo") all go to the
     * message agent; the rest map to their own format agents.
     */
    private void dispatchLoad(String type, ADParam adParam){
        switch (type){
            case "msg":
                if (null != baseMsgAgent) {
                    baseMsgAgent.loadMsg(adParam);
                }
                break;
            case "yuans":
                if (null != baseMsgAgent) {
                    baseMsgAgent.loadYuansMsg(adParam);
                }
                break;
            case "natSplash":
                if (null != baseMsgAgent) {
                    baseMsgAgent.loadNatSplash(adParam);
                }
                break;
            case "banner":
                if (null != baseBannerAgent) {
                    baseBannerAgent.loadBanner(adParam);
                }
                break;
            case "video":
                if (null != baseRewardVideoAgent) {
                    baseRewardVideoAgent.loadRewardVideo(adParam);
                }
                break;
            case "draw":
                if(null != baseMsgAgent){
                    baseMsgAgent.loadDraw(adParam);
                }
                break;
            case "splash":
                if(null != baseSplashAgent){
                    baseSplashAgent.loadSplash(adParam);
                }
                break;
            case "plaque":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.loadInterstitial(adParam);
                }
                break;
            case "plaqueVideo":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.loadInterstitialVideo(adParam);
                }
                break;
            case "icon":
            case "miniVideo":
                if (null != baseMsgAgent) {
                    baseMsgAgent.loadIcon(adParam);
                }
                break;
            // Unknown types fail with an empty platform code.
            default:
                adParam.setStatusLoadFail("", "Didn't find this type");
        }
    }

    /**
     * Starts init only when an init agent exists and has not yet succeeded; the listener does
     * nothing, so loadAD learns the result only through isInitSuccess.
     */
    public void loadAdSource(ADSourceParam adSourceParam) {
        if(null != baseInitAgent && !baseInitAgent.isInitSuccess){
            baseInitAgent.initSdk(adSourceParam, new BaseInitAgent.InitListener() {
                @Override
                public void onInitSuccess() {
                }
                @Override
                public void onInitFail() {
                }
            });
        }
    }

    public void loadAD(ADParam adParam){
        LogUtil.i(TAG, "loadAD type " + adParam.getType());
        String type = adParam.getType();
        // Either pending init or a nonzero delay defers the load instead of dispatching now.
        if((null != baseInitAgent && !baseInitAgent.isInitSuccess) || 0 != delayLoadAdTime){
            LogUtil.i(TAG, adParam.getPlatformName() + " sdk init not finish or init fail " + adParam.getType());
            // Example: with delayLoadAdTime 3 and init pending, loadAD reruns every 2000 ms; once
            // init succeeds the rerun takes the delay branch and dispatches after a further 3000
            // ms, with no recheck.
            boolean initPending = null != baseInitAgent && !baseInitAgent.isInitSuccess;
            HandlerUtil.postDelayed(initPending ? new Runnable() {
                @Override
                public void run() {
                    loadAD(adParam);
                }
            } : new Runnable() {
                @Override
                public void run() {
                    dispatchLoad(type, adParam);
                }
            }, initPending ? 2 * 1000 : delayLoadAdTime * 1000);
        }else {
            dispatchLoad(type, adParam);
        }
    }

    /**
     * Fewer types are accepted than for loading: "natSplash" is a no-op, and "msg", "draw", "icon"
     * and similar fall to default and get a load-fail status.
     */
    public void openAD(ADParam adParam, ADContainer adContainer){
        LogUtil.i(TAG, "loadAD type " + adParam.getType());
        String type = adParam.getType();
        switch (type){
            case "natSplash":
                break;
            case "banner":
                if (null != baseBannerAgent) {
                    baseBannerAgent.openBanner(adParam, adContainer);
                }
                break;
            case "video":
                if (null != baseRewardVideoAgent) {
                    baseRewardVideoAgent.openRewardVideo(adParam);
                }
                break;
            case "splash":
                if (null != baseSplashAgent) {
                    baseSplashAgent.openSplash(adParam, adContainer);
                }
                break;
            case "plaque":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.openInterstitial(adParam);
                }
                break;
            case "plaqueVideo":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.openInterstitialVideo(adParam);
                }
                break;
            default:
                adParam.setStatusLoadFail("", "Didn't find this type");
        }
    }

    /**
     * Splash is closed without the ADParam because closeSplash takes no arguments.
     */
    public void closeAD(ADParam adParam){
        LogUtil.i(TAG, "loadAD type " + adParam.getType());
        String type = adParam.getType();
        switch (type){
            case "banner":
                if (null != baseBannerAgent) {
                    baseBannerAgent.closeBanner(adParam);
                }
                break;
            case "video":
                if (null != baseRewardVideoAgent) {
                    baseRewardVideoAgent.closeRewardVideo(adParam);
                }
                break;
            case "splash":
                if (null != baseSplashAgent) {
                    baseSplashAgent.closeSplash();
                }
                break;
            case "plaque":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.closeInterstitial(adParam);
                }
                break;
            case "plaqueVideo":
                if(null != baseIntersitialAgent){
                    baseIntersitialAgent.closeInterstitialVideo(adParam);
                }
                break;
            default:
                adParam.setStatusLoadFail("", "Didn't find this type");
        }
    }

    /**
     * Picks the agent whose cache holds ads of this type and drops the object stored under the
     * ADParam id; the "natBanner", "natPlaque" and "natVideo" types are handled only here.
     */
    public void clearTimeOutAd(ADParam adParam){
        LogUtil.i(TAG, "clear type " + adParam.getType());
        String type = adParam.getType();
        BaseAd baseAd = null;
        switch (type){
            case "msg":
            case "yuans":
                baseAd = baseMsgAgent;
                break;
            case "draw":
                baseAd = baseMsgAgent;
                break;
            case "natBanner":
            case "natPlaque":
            case "natVideo":
                baseAd = baseMsgAgent;
                break;
            case "miniVideo":
            case "icon":
                baseAd = baseMsgAgent;
                break;
            case "banner":
                baseAd = baseBannerAgent;
                break;
            case "video":
                baseAd = baseRewardVideoAgent;
                break;
            case "splash":
                baseAd = baseSplashAgent;
                break;
            case "plaque":
            case "plaqueVideo":
                baseAd = baseIntersitialAgent;
                break;
            default:
                adParam.setStatusLoadFail("", "Didn't find this type");
        }
        // After an unknown type baseAd is still null, so nothing is removed beyond the fail status
        // already set.
        if (null != baseAd) {
            baseAd.removeAdObjectById(adParam.getId());
        }
    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The default does not consume the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void openSplash(String platformId, String posId, String srcJson, String backStr) {
        if (null != baseSplashAgent) {
            // The splash agent gets the init agent before the cold-start load so it can use it.
            baseSplashAgent.mBaseInitAgent = baseInitAgent;
            baseSplashAgent.coolLoadSplash(platformId, posId, srcJson, backStr);
        }else{
            LogUtil.d(TAG, "冷启动开屏打开失败，baseSplash is null");
        }
    }

    public void applicationAttachBaseContext(Application application, Context base) {

    }
    public void applicationOnCreate(Application app) {
    }

    /**
     * Value is in seconds; loadAD multiplies it by 1000 for postDelayed.
     */
    public void setDelayLoadAdTime(int delayLoadAdTime) {
        this.delayLoadAdTime = delayLoadAdTime;
    }

    public int getDelayLoadAdTime() {
        return delayLoadAdTime;
    }
}

/*
 * Connects the app's ad framework to the ad SDK's splash, interstitial, banner and reward video
 * formats. Each load method creates or requests an SDK ad and reports progress through the given
 * ADParam. Each open method shows what was kept and reports show, click, reward, close or failure
 * through the SDK listener callbacks. Ads are kept per instance: interstitials in a map by param
 * id, the banner view in a sparse array, and only the latest reward ad in a field. The banner
 * state is static, so every instance shares it. Callers are expected to load before opening,
 * except for banners, whose real request happens in openBanner.
 */
package com.brilavan.huawei.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.openalliance.ad.inter.IRewardAdLoader;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.huawei.util.HuaweiSP;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuaweiAgent {
    static final String TAG = "Huawei_AD";
    /**
     * Read again from the application meta-data on each openBanner and loadVideo call, and passed
     * to loadAds as its second argument.
     */
    private static boolean IS_TEST = false;
    /**
     * Passed unchanged as the first argument of loadAds in loadVideo.
     */
    private static final int DEVICE_TYPE = 4;

    /**
     * Holds one interstitial per ADParam id; loading again with the same id replaces the earlier
     * entry.
     */
    private HashMap<Integer,InterstitialAd> mInterstitialAdMap = new HashMap<>();
    /**
     * Written only when loadVideo is refused because the protocol was not agreed.
     */
    private ADParam videoParam = null;
    private long initTime = 0;


    /**
     * Static, so every instance shares one banner state; while it is 2, further openBanner calls
     * do nothing until a load callback resets it.
     */
    private static int bannerState = 0;//0:未加载成功 1：加载成功 2：等待加载完成
    /**
     * Holds at most one view, because it is cleared before each new banner is put.
     */
    private SparseArray<PPSBannerView> mBannerViewArray = new SparseArray<>();

    private IRewardAdLoader adLoader = null;
    /**
     * Receives the load callbacks; a later loadVideo call replaces it, so a slower earlier request
     * reports to the newer param.
     */
    private ADParam loadVideoParam = null;
    /**
     * Holds the most recent reward ad delivered; nothing in this class clears it after it is
     * shown.
     */
    private IRewardAd mIRewardAd = null;
    private ADParam openVideoParam = null;
    /**
     * Music stream volume saved by openVideo and written back when the video closes.
     */
    private int currentVol = 0;


    /**
     * No request is made here; the param is only marked loaded so openSplash can follow.
     */
    public void loadSplash(final ADParam adParam) {
        LogUtil.i(TAG, "loadSplash, adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        adParam.setStatusLoadSuccess();
    }

    /**
     * HuaweiSplash does the work, using the manager's app id and an empty secret key; the
     * container argument is not used.
     */
    public void openSplash(final ADParam adParam, ADContainer container) {
        LogUtil.i(TAG, "openSplash  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        HuaweiSplash splash = new HuaweiSplash();
        splash.openSplash(adParam.getCode(), HuaweiADManager.getInstance().getAppId(), "", adParam);
    }

    /**
     * Overload for callers without an ADParam; the ids are passed directly and false takes the
     * place of the param.
     */
    public void openSplash(String splashDefault, String appId, String secretKey) {
        LogUtil.i(TAG, "openSplash  adParam.getId:" + appId + " -- code:" + splashDefault);
        HuaweiSplash splash = new HuaweiSplash();
        splash.openSplash(splashDefault, appId, secretKey, false);
    }

    public void loadIntersitial(final ADParam adParam) {
        LogUtil.i(TAG, "loadIntersitial  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        Activity context = SDKManager.getInstance().getCurrentActivity();
        InterstitialAd interstitialAd = new InterstitialAd(context);
        String adId = "";
        // A null or empty code leaves the slot id empty; trimming keeps stray spaces out of the
        // SDK request.
        if (!TextUtils.isEmpty(adParam.getCode())) {
            adId = adParam.getCode().trim();
        }
        interstitialAd.setAdId(adId);
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {//加载成功后才能对广告进行展示，无需再次调用adLoad请求广告。
                    adParam.onDataLoaded();
                    adParam.setStatusLoadSuccess();
                    LogUtil.i(TAG, "loadIntersitial, onAdLoaded  getId:" + adParam.getId());
                } else {
                    // A load callback without a ready ad is reported as failure code -13 and
                    // closes the param.
                    LogUtil.i(TAG, "loadIntersitial, load failed isLoaded:"+interstitialAd.isLoaded());
                    adParam.openFail("-13", "ad failed to load");
                    adParam.setStatusClosed();
                }
            }
            @Override
            public void onAdFailed(int errorCode) {
                // Load failure goes through openFail, not setStatusLoadFail, and the param is
                // marked closed.
                adParam.openFail(errorCode + "", "ad failed to load");
                adParam.setStatusClosed();
                LogUtil.i(TAG, "loadIntersitial, onAdFailed  errorCode = " + errorCode + " getId:" + adParam.getId());
            }
            @Override
            public void onAdClicked() {
                adParam.onClicked();
                LogUtil.i(TAG, "loadIntersitial, onAdClicked  getId:" + adParam.getId());
            }
            @Override
            public void onAdClosed() {
                adParam.setStatusClosed();
                LogUtil.i(TAG, "loadIntersitial, onAdClosed  getId:" + adParam.getId());
            }

            @Override
            public void onAdOpened() {
                LogUtil.i(TAG, "loadIntersitial, onAdOpened ");
                adParam.openSuccess();
            }
        };
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();
        // Stored under the param id so openIntersitial can find this ad; the listener reports to
        // the same param.
        mInterstitialAdMap.put(adParam.getId(),interstitialAd);
    }

    public void openIntersitial(final ADParam adParam, ADContainer container) {
        // Opening without a successful load for this id, or before loading finishes, fails with
        // code -10.
        InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            adParam.onADShow();
        } else {
            adParam.openFail("-10", "unknow error");
        }
    }

    /**
     * Marks success at once; the real request is made in openBanner.
     */
    public void loadBanner(final ADParam adParam) {
        adParam.setStatusLoadSuccess();
    }
    public void openBanner(final ADParam adParam, boolean isNow, final ADContainer container) {
        String adId = adParam.getCode();

        IS_TEST = HuaweiSP.getMetaDataBooleanFromAppication(SDKManager.getInstance().getApplication(), "HUAWEI_AD_IS_TEST");
        if (IS_TEST) {
            adId = "j1pcnpx5tu";//banner 测试用
        }
        // Decides only whether a load failure is reported to the caller; success is always
        // reported.
        final boolean showNow = isNow;
        LogUtil.i(TAG, "Banner bannerState="+bannerState);
        if (container != null) {
            // State 0 creates and loads a new view. State 1 reports success again without a new
            // view. State 2 returns with no callback at all. For example, two quick calls give one
            // load, and the second call gets no answer.
            if (bannerState == 0) {
                bannerState = 2;//等待加载完成
                //代码创建adview
                PPSBannerView adView = new PPSBannerView(container.getActivity());
                // Only the held reference is dropped; any earlier view stays in its container
                // until closeBanner removes it.
                if (mBannerViewArray.size() > 0){
                    mBannerViewArray.clear();
                }

                final BannerSize bannerSize = BannerSize.BANNER;

                //设置广告位
                adView.setAdId(adId);
                adView.setBannerSize(bannerSize);

                //设置广告事件监听器。
                BannerAdListener adListener = new BannerAdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtil.i(TAG, "Banner onAdFailedToLoad   eCode=" + errorCode);
                        if (showNow){
                            adParam.openFail(""+errorCode,"banner ad failed to load");
                        }
                        // Going back to 0 lets the next openBanner call try a new load.
                        bannerState = 0;
                    }

                    @Override
                    public void onAdLoaded() {
                        LogUtil.i(TAG, "Banner  onAdLoaded");
                        bannerState = 1;
                        adParam.onDataLoaded();
                        // The view is already in the container, so loading counts as shown and
                        // opened at once.
                        adParam.onADShow();
                        adParam.openSuccess();
                    }

                    @Override
                    public void onAdClosed() {
                        LogUtil.i(TAG, "Banner onAdClosed");
                        closeBanner(adParam);
                    }
                };
                adView.setAdListener(adListener);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(container.getActivity(), 50));
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                // Added before loadAd so the view is in place when the ad arrives.
                container.addADView(adView, "banner");

                adView.loadAd();
                // Kept under the param id so closeBanner can remove it.
                mBannerViewArray.put(adParam.getId(), adView);
                LogUtil.i(TAG, "Banner start load");
            } else if (bannerState == 1) {
                adParam.openSuccess();
            }
        } else {
            LogUtil.i(TAG, "Banner could not be open,set open failed");
            adParam.openFail("", "Can't show banner");
        }

    }

    public void closeBanner(ADParam adParam) {
        LogUtil.i(TAG, "closeBanner");
        // The view at index 0 is removed, which is the only one held. With no view, only the
        // status is closed and bannerState is not reset.
        if (mBannerViewArray.size() > 0) {
            bannerState = 0;//重置状态
            PPSBannerView bannerView = mBannerViewArray.valueAt(0);
            UIConmentUtil.removeView(bannerView);
            mBannerViewArray.remove(adParam.getId());
        }
        adParam.setStatusClosed();
    }
//-----------------------------video
    public void loadVideo(final ADParam adParam) {
        LogUtil.i(TAG, "loadVideo  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        Activity context = SDKManager.getInstance().getCurrentActivity();

        // Stops before a new loader is made, so any earlier loader and any ad already kept stay as
        // they are.
        boolean isAgree = HuaweiSP.getInstance().isAgreeProtocol(context);
        if (!isAgree){
            LogUtil.i(TAG, "fail to loadVideo ad,isAgreeProtocol = false");
            videoParam = adParam;
            adParam.setStatusLoadFail("", "protocol not agreed");
            return;
        }
        loadVideoParam = adParam;

        String adId = "";
        if (!TextUtils.isEmpty(adParam.getCode())) {
            adId = adParam.getCode().trim();
        }
        IS_TEST = HuaweiSP.getMetaDataBooleanFromAppication(context, "HUAWEI_AD_IS_TEST");
        if (IS_TEST) {
            adId = "e7hm5vx799";//激励视频 测试用
        }

        // The loader asks for a single slot id, the test id when the flag is set.
        adLoader = new RewardAdLoader(context, new String[] {adId});
        RewardAdListener rListener = new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> ad) {
                LogUtil.i(TAG, "onAdsLoaded, ad.size:" + ad.size());
                Iterator<String> iterator = ad.keySet().iterator();
                // Every ad in every list overwrites mIRewardAd and marks the param loaded again.
                // Two ads give two success calls, and the second ad is the one kept.
                while (iterator.hasNext()) {
                    List<IRewardAd> rewardAdList = ad.get(iterator.next());
                    if (rewardAdList == null || rewardAdList.isEmpty()) {
                        continue;
                    }
                    for (IRewardAd rewardAd : rewardAdList) {
                        LogUtil.i(TAG, "loadVideo    onADLoad");
                        if (loadVideoParam != null) {
                            loadVideoParam.setStatusLoadSuccess();
                            mIRewardAd = rewardAd;
                        }
                    }
                }
            }
            @Override
            public void onAdFailed(int errorCode) {
                LogUtil.e(TAG, "fail to load ad, errorCode is:" + errorCode);
                if (loadVideoParam != null) {
                    loadVideoParam.setStatusLoadFail(errorCode + "", "video ad failed to load");
                }
            }
        };
        adLoader.setListener(rListener);
        adLoader.loadAds(DEVICE_TYPE, IS_TEST);
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        // The container must be non-null; the volume is saved before the ad can change it.
        AudioManager audioManager = (AudioManager)container.getActivity().getSystemService(Context.AUDIO_SERVICE);
        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        this.openVideoParam = adParam;
        // With no ad delivered yet, the caller gets an immediate failure instead of listener
        // callbacks.
        if (mIRewardAd != null) {
            mIRewardAd.show(container.getActivity(), new IRewardAdStatusListener() {

                @Override
                public void onAdShown() {
                    LogUtil.i(TAG, "openVideo   onADShow");
                    // Uses the param passed to this call directly, while the other callbacks use
                    // openVideoParam.
                    adParam.onADShow();
                }

                @Override
                public void onAdClicked() {
                    LogUtil.i(TAG, "openVideo   onADClick");
                    if (openVideoParam != null) {
                        openVideoParam.onClicked();
                    }
                }

                @Override
                public void onAdCompleted() {
                    LogUtil.i(TAG, "openVideo   onVideoComplete");

                }

                @Override
                public void onAdClosed() {
                    LogUtil.i(TAG, "openVideo   onADClose");

                    if(openVideoParam != null) {
                        // openSuccess is true only if onRewarded ran during this show; closing
                        // without a reward reports failure and shows a short toast.
                        if (openSuccess == false) {
                            openVideoParam.openFail("", "Didn't finish watching the video");
                            Toast.makeText(container.getActivity(), "视频未播放完成",Toast.LENGTH_SHORT).show();
                        }
                        openVideoParam.setStatusClosed();
                        // Clearing the param stops later callbacks from this show from reaching
                        // it.
                        openVideoParam = null;
                    }
                    // Reset so the next show starts out unrewarded.
                    openSuccess = false;
                    // restore the volume recorded before the video was shown
                    AudioManager audioManager = (AudioManager)container.getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // Flags 0 request no volume UI or sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }

                @Override
                public void onRewarded() {
                    LogUtil.i(TAG, "openVideo   onReward");
                    if (openVideoParam != null) {
                        openSuccess = true;
                        openVideoParam.openSuccess();
                    }
                }

                @Override
                public void onAdError(int adError, int statusCode) {
                    LogUtil.i(TAG, "openVideo   adError "+adError+" "+statusCode);
                    if (openVideoParam != null) {
                        // An error is reported as an open failure; the close status is still left
                        // to onAdClosed.
                        openVideoParam.openFail(""+adError,"video ad error:"+adError+" -- "+statusCode);
                    }

                }
            });
        } else {
            if (adParam != null) {
                adParam.openFail("", "unknow error");
            }
        }

    }
    /**
     * Shared by onRewarded and onAdClosed of the current show.
     */
    private boolean openSuccess = false;

}

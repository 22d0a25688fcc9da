/*
 * Drives splash, interstitial, banner and rewarded-video ads through the ad SDK for one activity.
 * It turns SDK callbacks into status changes on the ADParam that asked for each ad, and into
 * ADManager.onADTJ reports. setActivity must be called first, because the ad views, the loaders
 * and the audio service are all built from mActivity. Interstitials are loaded into a map keyed by
 * ADParam id and shown later by that same id, while one rewarded video is kept in mIRewardAd until
 * openVideo shows it. The single banner view is driven by bannerState, canAddBanner and two
 * Handler runnables that reopen or reload it on 10 s, 12 s and 60 s timers, and onPause/onResume
 * hide it and reopen it later.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuaweiAgent {
    static final String TAG = "HuaweiAgent";
    /**
     * Keyed by ADParam id, so a second load with the same id replaces the earlier instance.
     */
    private HashMap<Integer, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    private ADParam videoParam = null;
    private long initTime = 0;
    private boolean isPaused;
    private boolean canAddBanner = true;
    PPSBannerView mBannerAd;
    private Activity mActivity;
    private ADParam mbannerADParam;
    /**
     * Passed as the first argument of loadAds when requesting rewarded videos.
     */
    private static final int DEVICE_TYPE = 4;
    private long bannerLoadedTime = 0;
    /**
     * Static, so the state is shared by every instance of this class; openBanner only starts work
     * when it is 0.
     */
    private static int bannerState = 0;// 0unload ,1loadSucess,2loading
    private static boolean IS_TEST = false;
    private Handler mHandler = new Handler();
    /**
     * Retries openBanner without touching bannerState, so it only loads again if the state has
     * already gone back to 0.
     */
    private Runnable bannerReOpenRunnable = new Runnable() {
        @Override
        public void run() {
            openBanner();
        }
    };

    /**
     * Forces bannerState back to 0 before reopening, so a banner that is showing (state 1) is
     * fetched again; onAdLoaded posts this 60 s after each load.
     */
    private Runnable bannerReLoadRunnable = new Runnable() {
        @Override
        public void run() {
            bannerState = 0;
            openBanner();
        }
    };

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * No SDK request happens here: the splash is marked loaded at once, and the real request is
     * made in openSplash.
     */
    public void loadSplash(ADParam adParam) {
        VigameLog.i(TAG, "loadSplash, adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        adParam.setStatusLoadSuccess();
    }

    public void openSplash(ADParam adParam) {
        VigameLog.i(TAG, "openSplash  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        HuaweiSplash huaweiSplash = new HuaweiSplash();
        // Uses the app id held by HuaweiADManager and an empty logo string, passing the ADParam so
        // the splash can report back to it.
        huaweiSplash.openSplash(adParam.getCode(), HuaweiADManager.getInstance().getAppId(), "", adParam, true);
    }

    /**
     * Overload for callers without an ADParam; it passes the logo and orientation flag straight
     * through.
     */
    public void openSplash(String adCode, String appId, String logo, boolean needLand) {
        VigameLog.i(TAG, "openSplash  adParam.getId:" + appId + " -- code:" + adCode);
        HuaweiSplash huaweiSplash = new HuaweiSplash();
        huaweiSplash.openSplash(adCode, appId, logo, needLand);
    }

    public void loadIntersitial(final ADParam adParam) {
        VigameLog.i(TAG, "loadIntersitial  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        // A null or empty code becomes an empty id; otherwise surrounding whitespace is trimmed.
        String adId = TextUtils.isEmpty(adParam.getCode()) ? "" : adParam.getCode().trim();
        interstitialAd.setAdId(adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                adParam.setStatusLoadSuccess();
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                VigameLog.i(TAG, "loadIntersitial, onAdLoaded  getId:" + adParam.getId());
            }


            @Override
            public void onAdFailed(int errorCode) {
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                VigameLog.i(TAG, "loadIntersitial, onAdFailed  errorCode = " + errorCode + " getId:" + adParam.getId());
            }

            @Override
            public void onAdClicked() {
                adParam.onClicked();
                VigameLog.i(TAG, "loadIntersitial, onAdClicked  getId:" + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onAdOpened() {
                VigameLog.i(TAG, "loadIntersitial, onAdOpened ");
            }

            @Override
            public void onAdClosed() {
                adParam.setStatusClosed();
                VigameLog.i(TAG, "loadIntersitial, onAdClosed  getId:" + adParam.getId());
            }
        });
        interstitialAd.loadAd();
        // Stored right after the request starts, so openIntersitial can find the instance before
        // the load has finished.
        mInterstitialAdMap.put(adParam.getId(), interstitialAd);
    }

    public void openIntersitial(final ADParam adParam) {
        // Looks up the instance by the same id used in loadIntersitial; an id that was never
        // loaded gives null and is reported as an open failure.
        InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        if (interstitialAd != null) {
            interstitialAd.show();
            adParam.openSuccess();
            ADManager.getInstance().onADTJ(adParam, 1, 1);
        } else {
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 1, 0);
        }
    }

    public void loadBanner(final ADParam adParam) {
        // The banner is marked loaded at once; the real request happens in openBanner, and results
        // arrive through the listener below.
        adParam.setStatusLoadSuccess();
        // The view and its listener are created only once; later calls change nothing.
        if (mBannerAd == null) {
            mBannerAd = new PPSBannerView(mActivity);
            // The callbacks report to mbannerADParam, the param of the latest openBanner call, not
            // to the adParam passed to loadBanner.
            BannerAdListener adListener = new BannerAdListener() {
                @Override
                public void onAdFailedToLoad(int eCode) {
                    VigameLog.i(TAG, "Banner onAdFailedToLoad   eCode=" + eCode);
                    ADManager.getInstance().onADTJ(mbannerADParam, 0, 0);
                    mbannerADParam.setStatusLoadFail();
                    mbannerADParam.openFail();
                    bannerState = 0;
                    mHandler.removeCallbacks(bannerReOpenRunnable);
                    // After a failed load the banner retries 60 s later through the reopen path.
                    mHandler.postDelayed(bannerReOpenRunnable, 60000);
                }

                @Override
                public void onAdLoaded() {
                    VigameLog.i(TAG, "Banner  onAdLoaded");
                    ADManager.getInstance().onADTJ(mbannerADParam, 1, 1);
                    mbannerADParam.openSuccess();
                    // If closeBanner ran while the request was in flight, the new banner is hidden
                    // again instead of shown.
                    if (!canAddBanner) {
                        closeBanner(mbannerADParam);
                    } else {
                        setBannerVisibility(View.VISIBLE);
                        bannerState = 1;
                    }
                    bannerLoadedTime = System.currentTimeMillis();
                    mHandler.removeCallbacks(bannerReOpenRunnable);
                    // Schedules a fresh load 60 s after this one, which replaces the banner on a
                    // fixed cycle.
                    mHandler.postDelayed(bannerReLoadRunnable, 60000);
                }

                @Override
                public void onAdClosed() {
                    VigameLog.i(TAG, "Banner onAdClosed");
                    closeBanner(mbannerADParam);
                    mHandler.removeCallbacks(bannerReOpenRunnable);
                    // After a close from the banner itself, a reopen is posted 10 s later, but it
                    // runs only if canAddBanner has been set true again by then.
                    mHandler.postDelayed(bannerReOpenRunnable, 10000);
                }
            };
            mBannerAd.setAdListener(adListener);

            // Attaches the view to the layout under the key "banner50".
            ADManager.getInstance().addView("banner50", mBannerAd);
        }
    }

    public void openBanner(final ADParam adParam, final boolean forceLoad) {
        canAddBanner = true;
        mbannerADParam = adParam;
        String adId = adParam.getCode();
        VigameLog.i(TAG, "Banner bannerState=" + bannerState);
        // Only state 0 goes on; while a banner is loading (2) or showing (1), the call is reported
        // as an open failure.
        if (canAddBanner && bannerState == 0) {
            long loadedIntervalTime = System.currentTimeMillis() - bannerLoadedTime;
            VigameLog.i(TAG, "Banner loadedIntervalTime=" + loadedIntervalTime);
            // A load within the last minute is reused unless forceLoad is set. For example, a load
            // 20 000 ms ago shows the existing view and posts a reopen in 40 000 ms.
            if (loadedIntervalTime < 60000 && !forceLoad) {
                mHandler.removeCallbacks(bannerReOpenRunnable);
                if (mBannerAd != null) {
                    setBannerVisibility(View.VISIBLE);
                    adParam.openSuccess();
                }
                long delay = 60000 - loadedIntervalTime;
                mHandler.postDelayed(bannerReOpenRunnable, delay);
                VigameLog.i(TAG, "Banner after " + delay + " to load");
            } else {
                long second = System.currentTimeMillis() - HuaweiADManager.getInstance().getInitTime();
                // Loads are held back for 12 s after the SDK starts: if the init was 5 000 ms ago,
                // the reopen is posted 7 000 ms later and nothing loads now.
                if (second < 12000) {
                    mHandler.postDelayed(bannerReOpenRunnable, 12000 - second);
                    return;
                }
                mHandler.removeCallbacks(bannerReLoadRunnable);
                mHandler.removeCallbacks(bannerReOpenRunnable);
                // Set before loadAd so repeated opens fail until a load callback resets the state.
                bannerState = 2;
                if (mBannerAd == null) {
                    // Creates the view and its listener on first use, so mBannerAd is set before
                    // the calls below.
                    loadBanner(adParam);
                }
                BannerSize bannerSize = BannerSize.BANNER;
                mBannerAd.setAdId(adId);
                mBannerAd.setBannerSize(bannerSize);
                mBannerAd.loadAd();
                VigameLog.i(TAG, "Banner start load");
            }
        } else {
            VigameLog.i(TAG, "Banner could not be open,set open failed");
            adParam.openFail();
        }
    }

    /**
     * Entry used by the runnables; it does nothing once the banner is closed or if
     * openBanner(ADParam, boolean) was never called.
     */
    private void openBanner() {
        if (canAddBanner && mbannerADParam != null) {
            openBanner(mbannerADParam, false);
        }
    }

    public void closeBanner(final ADParam adParam) {
        VigameLog.i(TAG, "closeBanner");
        // Blocks the runnables and any pending load from showing the banner until
        // openBanner(ADParam, boolean) runs again.
        canAddBanner = false;
        bannerState = 0;
        // Skipped while paused; onPause sets isPaused before calling this, so a pause does not
        // hide the view here.
        if (!isPaused)
            setBannerVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(bannerReLoadRunnable);
        mHandler.removeCallbacks(bannerReOpenRunnable);
    }

    private void setBannerVisibility(final int visibility) {
        if (mBannerAd != null) {
            mBannerAd.setVisibility(visibility);
        }
    }

    private IRewardAdLoader adLoader = null;
    private ADParam loadVideoParam = null;
    private IRewardAd mIRewardAd = null;

    /***************** spot_video **************************/
    public void loadVideo(final ADParam adParam) {
        VigameLog.i(TAG, "loadVideo  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        // Without protocol agreement no request is made: the ad fails at once, and the param is
        // kept in videoParam.
        if (!SettingsUtil.getInstance(mActivity).isAgreeProtocol()) {
            VigameLog.i(TAG, "fail to loadVideo ad,isAgreeProtocol = " + false);
            videoParam = adParam;
            adParam.setStatusLoadFail();
            return;
        }
        // Saved in a field because the listener reports through it, so a newer loadVideo call
        // redirects results from an older request.
        loadVideoParam = adParam;

        String adId = TextUtils.isEmpty(adParam.getCode()) ? "" : adParam.getCode().trim();
        // The test flag comes from application meta-data; when it is set, a fixed test ad id
        // replaces the configured one and is also passed to loadAds.
        IS_TEST = SettingsUtil.getMetaDataBooleanFromAppication(mActivity, "HUAWEI_AD_IS_TEST");
        adId = IS_TEST ? "e7hm5vx799" : adId;
        adLoader = new RewardAdLoader(mActivity, new String[]{adId});
        adLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> ads) {
                VigameLog.i(TAG, "onAdsLoaded, ad.size:" + ads.size());
                // Only the first ad found in any non-empty list is kept in mIRewardAd; the method
                // returns there, so the remaining ads are ignored.
                Iterator<String> iterator = ads.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    List<IRewardAd> iRewardAdList = ads.get(key);
                    if (iRewardAdList == null || iRewardAdList.isEmpty()) {
                        continue;
                    }
                    Iterator<IRewardAd> adIterator = iRewardAdList.iterator();
                    while (adIterator.hasNext()) {
                        IRewardAd ad = adIterator.next();
                        VigameLog.i(TAG, "loadVideo    onADLoad");
                        if (loadVideoParam != null) {
                            ADManager.getInstance().onADTJ(loadVideoParam, 0, 1);

                            loadVideoParam.setStatusLoadSuccess();
                            mIRewardAd = ad;
                            return;
                        }
                    }
                }

            }

            @Override
            public void onAdFailed(int errorCode) {
                VigameLog.e(TAG, "fail to load ad, errorCode is:" + errorCode);
                if (loadVideoParam != null) {
                    ADManager.getInstance().onADTJ(loadVideoParam, 0, 0);
                    loadVideoParam.setStatusLoadFail();
                }
            }
        });
        adLoader.loadAds(DEVICE_TYPE, IS_TEST);

    }

    private int currentVol = 0;
    private ADParam openVideoParam = null;
    private boolean openSuccess;
    private boolean openFailed;

    public void openVideo(final ADParam adParam) {
        // The current music volume is saved so onAdClosed can restore it after playback.
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Service.AUDIO_SERVICE);
        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        openVideoParam = adParam;
        // Reset for each show; openSuccess is reset in onAdClosed instead.
        openFailed = false;
        if (mIRewardAd != null) {
            IRewardAdStatusListener rewardStatusListener = new IRewardAdStatusListener() {
                @Override
                public void onAdShown() {
                    VigameLog.i(TAG, "loadVideo   onADShow");
                }

                @Override
                public void onAdClicked() {
                    VigameLog.i(TAG, "loadVideo   onADClick");
                    if (openVideoParam != null) {
                        ADManager.getInstance().onADTJ(openVideoParam, 2, 1);
                        openVideoParam.onClicked();
                    }
                }

                @Override
                public void onAdCompleted() {
                    VigameLog.i(TAG, "loadVideo   onVideoComplete");
                }

                @Override
                public void onAdClosed() {
                    VigameLog.i(TAG, "loadVideo   onADClose");
                    if (openVideoParam != null) {
                        // A close with neither a reward nor an error counts as a failed open, and
                        // a short toast is shown.
                        if (!openSuccess && !openFailed) {
                            openVideoParam.openFail();
                            ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                            Toast.makeText(mActivity, "视频未播放完成", Toast.LENGTH_SHORT).show();
                        }
                        openVideoParam.setStatusClosed();
                        // Cleared so callbacks arriving after the close no longer report to this
                        // param.
                        openVideoParam = null;
                    }
                    openSuccess = false;
                    AudioManager audioManager = (AudioManager) mActivity.getSystemService(Service.AUDIO_SERVICE);
                    // Puts the music volume back to the value saved when openVideo started.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }

                @Override
                public void onRewarded() {
                    VigameLog.i(TAG, "loadVideo   onReward");
                    if (openVideoParam != null) {
                        // The reward marks the open as successful, which stops onAdClosed from
                        // reporting a failure.
                        openSuccess = true;
                        ADManager.getInstance().onADTJ(openVideoParam, 1, 1);
                        openVideoParam.openSuccess();
                    }
                }

                @Override
                public void onAdError(int errorCode, int extra) {
                    VigameLog.i(TAG, "loadVideo   adError " + errorCode + " " + extra);
                    if (openVideoParam != null) {
                        // Records the error so onAdClosed does not report the failure a second
                        // time.
                        openFailed = true;
                        openVideoParam.openFail();
                        ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                    }
                }
            };
            mIRewardAd.show(mActivity, rewardStatusListener);
        } else {
            // With no ad loaded, the open fails and the param is closed at once, because no SDK
            // callback will follow.
            if (openVideoParam != null) {
                openVideoParam.openFail();
                ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                openVideoParam.setStatusClosed();
            }
        }
    }

    public void onPause(Activity activity) {
        isPaused = true;
        // closeBanner clears canAddBanner, so the earlier value is saved and put back, letting the
        // reopen after resume still work.
        boolean couldAddBanner = canAddBanner;
        closeBanner(mbannerADParam);
        canAddBanner = couldAddBanner;
    }

    public void onResume(Activity activity) {
        // The reopen is only posted after a real pause, so a resume without a prior onPause
        // schedules nothing.
        if (isPaused) {
            isPaused = false;
            // The banner comes back 60 s after resume, through the runnable that honours
            // canAddBanner.
            mHandler.postDelayed(bannerReOpenRunnable, 60000);
        }
    }
}

/*
 * Shows a Huawei splash ad over the host activity VigameLoader.mActivity and then removes it.
 * openSplash waits for protocol consent through a HuaweiInitUtil callback when needed. When the
 * EMUI version qualifies and no ADParam is set, it binds the fast-splash service and schedules
 * showSplash after 400 ms as a fallback. showSplash attaches the splash layout and checks whether
 * an ad is available. It then loads the ad under a 2-second timer. Failure, timeout, dismissal and
 * touch all go through toNextActivity, which cancels the timer, updates mADParam and calls
 * removeSplash.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.HuaweiUtils.ExSplashServiceConnection;
import com.norneVio.HuaweiUtils.HuaweiInitUtil;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiSplash {

    private static final String TAG = "HuaweiSplash";

    private PPSSplashView splashAdView;

    private String splashId = "";

    private ADParam mADParam = null;

    /**
     * Reset by openSplash and set once teardown has run; removeSplash returns early while it is
     * true.
     */
    private boolean isClose = false;

    private static boolean IS_TEST = false;

    private static final int DEVICE_TYPE = 4;

    private boolean hasPaused = false;

    /**
     * True for a splash opened on a warm wake, false for cold start; it selects the teardown
     * branch in removeSplash.
     */
    private boolean isWake;

    private RelativeLayout mRootView = null;

    private CountDownTimer countDownTimerForLoad;// 对广告加载计时，如果超时则关闭开屏页

    /**
     * Created lazily on the main looper; message 0 carries a splash id and runs showSplash, and it
     * is the fast-splash fallback.
     */
    private Handler mHandler = null;

    private static final int MSG_AD_TIMEOUT = 1001;

    private static final int AD_TIMEOUT = 4500;

    /**
     * isFail is not read here; the caller has already reported any failure.
     */
    private void removeSplash(final boolean isFail) {
        // 关闭开屏广告
        VigameLog.i("HuaweiSplash", "removeSplash");
        if (mRootView != null && !isClose) {

            // Posting to the root view runs teardown on the UI thread, whatever thread the timer,
            // handler or SDK callback came from.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    isClose = true;
                    if (splashAdView != null) {
                        splashAdView.destroyView();
                    }

                    mRootView.removeAllViews();

                    // Cold start swaps the ad for the loader's own splash view and detaches it
                    // 1500 ms later. A wake hides and detaches the root view at once. Both paths
                    // end by marking mADParam closed.
                    if (!isWake) {
                        View view = VigameLoader.createSplashView(VigameLoader.mActivity, false);
                        if (view != null) {
                            mRootView.addView(view,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRootView.getParent() != null) {
                                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                                }

                                if (mADParam != null) {
                                    mADParam.setStatusClosed();
                                }
                            }
                        }, 1500);
                    } else {
                        mRootView.setVisibility(View.INVISIBLE);
                        if (mRootView.getParent() != null) {
                            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        }

                        if (mADParam != null) {
                            mADParam.setStatusClosed();
                        }
                    }
                }
            });
        }
    }


    /**
     * mADParam set here is kept by later calls to the four-argument overload, since that overload
     * never clears it.
     */
    public void openSplash(String splashId, String appId, String appKey, ADParam adParam, boolean wake) {
        VigameLog.i("HuaweiSplash", "openSplash - adparam="+adParam.toString());
        this.mADParam = adParam;
        openSplash(splashId, appId, appKey, wake);
    }

    public void openSplash(final String splashId, final String appId, final String appKey, final boolean wake) {
        isClose = false;
        this.isWake = wake;
        // The handler is kept across calls so the fast-splash listener can remove the pending
        // fallback message.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    switch (msg.what) {
                        case 0:
                            String splashId = (String) msg.obj;
                            showSplash(splashId);
                            break;
                    }
                }
            };
        }

        VigameLog.i("HuaweiSplash", "openSplash - id = " + splashId + " appId = " + appId + "  appKey = " + appKey);

        // Without consent nothing is shown. The callback repeats the same EMUI and ADParam check,
        // and in the full path openSplash checks consent again.
        if (!SettingsUtil.getInstance(VigameLoader.mActivity).isAgreeProtocol()) {
            HuaweiInitUtil.addAgreeCallBack(new HuaweiInitUtil.AgreeCallBack() {
                @Override
                public void agree() {
                    if (isSupportEMUI() && mADParam == null) {
                        openFastSplash(splashId);
                    } else {
                        openSplash(splashId, appId, appKey, wake);
                    }

                }
            });
            return;
        } else {
            // The fast path is taken only when mADParam is null, so calls that report through an
            // ADParam always use the in-app splash view.
            if (isSupportEMUI() && mADParam == null) {
                VigameLog.i("HuaweiSplash", "EMUI版本支持");
                openFastSplash(splashId);
                return;
            }
        }

        showSplash(splashId);

    }


    private void showSplash(String splashId) {
        // An existing huawei_splash_layout is reused; otherwise activity_splash is inflated and
        // added over the host's content at full size.
        mRootView = VigameLoader.mActivity.findViewById(R.id.huawei_splash_layout);
        if (mRootView == null) {
            mRootView = (RelativeLayout) View.inflate(VigameLoader.mActivity, R.layout.activity_splash, null);
            VigameLoader.mActivity.addContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        this.splashId = splashId;

        // Build an AdSlotParam object.
        AdSlotParam.Builder builder = new AdSlotParam.Builder();
        final List<String> adList = new ArrayList<>(1);
        // Both tests check for an empty id. An empty id leaves adList empty, and the check at the
        // end of this method then closes the splash as failed without loading.
        if (!(this.splashId.equals("") || this.splashId.length() <= 0)) {
            VigameLog.d(TAG, "splashId:" + this.splashId);
            adList.add(this.splashId);
        }
        builder.setAdIds(adList).setDeviceType(DEVICE_TYPE).setOrientation(1)
                .setTest(IS_TEST);
        HiAdSplash.getInstance(VigameLoader.mActivity).setSloganDefTime(2000);
        /*加载开屏广告直接采用该方法判断是否有广告存在（不依赖adListener监听事件的方式）*/
        if (!HiAdSplash.getInstance(VigameLoader.mActivity).isAvailable(builder.build())) {
            VigameLog.d(TAG, "不存在广告");
            // When no ad is available the splash closes as a failure before any listener or timer
            // is set up.
            toNextActivity(true);
            return;
        }
        splashAdView = mRootView.findViewById(R.id.pps_splash_view);
        FrameLayout clickFrameView = mRootView.findViewById(R.id.click_view);

        // Register an AdListener object.
        if (null != splashAdView && null != clickFrameView) {
            AdSlotParam slotParam = builder.build();
            splashAdView.setAdSlotParam(slotParam);
            // Set a logo.
            splashAdView.setLogoResId(R.drawable.icon);
            // Set a media name.
            splashAdView.setMediaNameResId(R.string.app_name);

            splashAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Called when an ad fails to be loaded.
                    Log.e(TAG, "failed error: " + errorCode);
                    Log.e(TAG, "onAdFailedToLoad: " + errorCode);
                    /*设置不能展示开屏广告为失败状态，并结束当前页面*/
                    ADManager.getInstance().onADTJ(mADParam, 0, 0);
                    // The failure is reported to ADManager even when mADParam is null.
                    toNextActivity(true);
                }

                @Override
                public void onAdLoaded() {
                    // Called when an ad is loaded successfully.
                    VigameLog.d(TAG, "onAdLoaded");
                    //广告加载成功 取消加载计时器
                    if (countDownTimerForLoad != null) {
                        // Cancelling the timer stops the 2-second timeout from closing an ad that
                        // has already loaded.
                        countDownTimerForLoad.cancel();
                    }
                    //开屏广告展示成功
                    if (mADParam != null) {
                        // Statistics and openSuccess are sent only when an ADParam was supplied.
                        ADManager.getInstance().onADTJ(mADParam, 0, 1);
                        ADManager.getInstance().onADTJ(mADParam, 1, 1);
                        mADParam.openSuccess();
                    }
                }

                @Override
                public void onAdDismissed() {
                    // Called when the Ad dismisses.
                    VigameLog.d(TAG, "onAdDismissed");
                    // new Handler() binds to the calling thread's looper, and the close runs 500
                    // ms after dismissal as a success.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toNextActivity(false);
                        }
                    }, 500);
                }
            });

            // Close the splash shortly after the click area is touched.
            clickFrameView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event on click_view, whether down, move or up, schedules its own
                    // close 600 ms later. Once the first teardown has run, isClose turns later
                    // calls into no-ops.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VigameLog.d(TAG, "touch layout close ad");
                            toNextActivity(false);
                        }
                    }, 600);
                    // Returning false leaves the touch unconsumed by this listener.
                    return false;
                }
            });

            if (!(this.splashId.equals("") || this.splashId.length() <= 0)) {

                // Load an ad.
                splashAdView.loadAd();
                //在加载广告过程中计数
                createTimerForLoad(2000);

            } else {
                VigameLog.d(TAG, "splashId is null");
                toNextActivity(true);
            }


        } else {
            VigameLog.d(TAG, "splashAdView or click_view is null");
            toNextActivity(true);
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout is active. onTick does nothing;
     * only onFinish matters, and it closes the splash as a failure.
     */
    private void createTimerForLoad(long millisecond) {
        if (countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        countDownTimerForLoad = new CountDownTimer(millisecond, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                VigameLog.i("HuaweiSplash", "2s load timeout");
                toNextActivity(true);
            }
        };
        countDownTimerForLoad.start();
    }

    private void openFastSplash(String splashId) {
        // The listener removes the pending fallback whenever the service reports, regardless of
        // isSuccess.
        ExSplashServiceConnection service = ExSplashServiceConnection.getInstance(VigameLoader.mActivity, new ExSplashServiceConnection.SplashListener() {
            @Override
            public void onDisplayed(boolean isSuccess) {
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                }
                VigameLog.i("HuaweiSplash", "极速开屏广告打开成功");
            }
        });
        // The bind targets the Huawei ID package's fast-splash service, and BIND_AUTO_CREATE
        // starts the service if needed.
        Intent intent = new Intent("com.huawei.hms.ads.EXSPLASH_SERVICE");
        intent.setPackage("com.huawei.hwid");
        boolean result = VigameLoader.mActivity.bindService(intent, service, Context.BIND_AUTO_CREATE);
        VigameLog.i("HuaweiSplash", "bindService result: " + result);
        if (mHandler != null) {
            Message message = new Message();
            message.obj = splashId;
            message.what = 0;
            // If the service has not reported within 400 ms, or the bind failed, message 0 falls
            // back to showSplash with the same id.
            mHandler.sendMessageDelayed(message, 400);
        }
    }

    /**
     * @param isFail 是否打开开屏广告失败
     */
    private void toNextActivity(boolean isFail) {
        // openFail fires only on failure paths. A success close still cancels the timer and tears
        // down through removeSplash.
        if (isFail) {
            if (mADParam != null) {
                mADParam.openFail();
            }
        }
        if (countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        removeSplash(isFail);

    }


    /**
     * Reads the hidden SystemProperties.get through reflection. Any exception from a missing
     * property, null value or unexpected format is caught and yields false.
     */
    private boolean isSupportEMUI() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class[]{String.class});
            String buildVersion = (String) get.invoke(c, new Object[]{"persist.sys.hiview.base_version"});
            Log.i(TAG, "EMUI buildVersion=" + buildVersion);
            // The value needs a space-separated second token with at least four dot-separated
            // parts, and the fourth part must be at least three characters long.
            String versionPartition = buildVersion.split(" ")[1];
            String[] split = versionPartition.split("\\.");
            // 通过设备判断是否具有极速开屏能力
            split[3] = split[3].substring(0, 3); // 只截取小版本
            int version = Integer.valueOf(split[0]) * 100000 + Integer.valueOf(split[1]) * 10000 + Integer.valueOf(split[2]) * 1000 + Integer.valueOf(split[3]);
            Log.i(TAG, "version=" + version);
            // 版本值大于1001170时支持极速开屏
            if (version > 1001170) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}

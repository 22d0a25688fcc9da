/*
 * Shows a splash ad before the game continues, either through an EMUI fast-splash service or
 * through an ad view placed in the current Activity. The public openSplash calls pick the path:
 * they wait for protocol agreement, then use the fast splash when the system version allows it and
 * no ADParam is set, otherwise showSplash. The fast path always schedules a fallback to showSplash
 * unless the service reports a display first. Load, dismiss, touch, timeout and failure all end in
 * toNextActivity, which stops the load timer and lets removeSplash take the view down and mark the
 * ADParam closed.
 */
package com.brilavan.huawei.ADAgents;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.game.VigameLoader;
import com.brilavan.huawei.util.HuaweiInitUtil;
import com.brilavan.huawei.util.HuaweiSP;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiSplash {
    private static final String TAG = "Huawei_AD";
    /**
     * Slot id used for the ad request and for tracking events when no ADParam is present; empty
     * means no usable slot.
     */
    private String splashId = "";
    /**
     * Passed to the ad slot builder's setTest, so requests are made in non-test mode.
     */
    private static boolean IS_TEST = false;
    private static final int DEVICE_TYPE = 4;
    private static final int AD_TIMEOUT = 4500;
    private static final int MSG_AD_TIMEOUT = 1001;
    /**
     * Two-second load watchdog from createTimerForLoad; cancelled on load or exit, otherwise it
     * reports a timeout failure.
     */
    private CountDownTimer countDownTimerForLoad;
    private ADParam mADParam = null;
    /**
     * Set once removal runs, so later removeSplash calls do nothing until openSplash resets it.
     */
    private boolean isClose = false;
    private boolean hasPaused = false;
    private RelativeLayout mRootView = null;
    private Handler mHandler = null;
    /**
     * Only ever set to true, so once a splash-style open happens every later removal on this
     * instance shows the game splash view first.
     */
    boolean isSplash = false;

    /**
     * Removal runs on the root view's UI queue, so callbacks from timers or SDK threads can
     * trigger it; without a root view nothing was shown and there is nothing to close.
     */
    private void removeSplash(final boolean isFailed) {
        LogUtil.i(TAG, "HuaweiSplash removeSplash");
        if (null == mRootView) {
            return;
        }
        if (!isClose) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    isClose = true;
                    mRootView.removeAllViews();
                    // In splash mode the ad is swapped for the game's own splash view, which stays
                    // for 1500 ms before the root is detached and the ADParam is closed.
                    if(isSplash){
                        LogUtil.i(TAG, "HuaweiSplash removeSplash isSplash");
                        View v = VigameLoader.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
                        if(v != null){
                            RelativeLayout.LayoutParams mWLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            mRootView.addView(v , mWLP);
                        }
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(TAG, "HuaweiSplash removeSplash setStatusClosed");
                                if(null != mRootView &&  mRootView.getParent() != null && mRootView !=null){
                                    LogUtil.i(TAG, "HuaweiSplash remove mRootView 1500");
                                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                                }
                                if (null != mADParam) {
                                    mADParam.setStatusClosed();
                                }
                            }
                        }, 1500);
                    }else{
                        LogUtil.i(TAG, "HuaweiSplash removeSplash not Splash");
                        // Otherwise the root is hidden and detached at once and the ADParam is
                        // marked closed with no delay.
                        mRootView.setVisibility(View.INVISIBLE);
                        if (null!= mRootView.getParent() && mRootView.getParent()!= null &&  mRootView != null) {
                            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        }
                        if (null != mADParam) {
                            mADParam.setStatusClosed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the ADParam first, which both routes results to it and rules out the fast splash path
     * below.
     */
    public void openSplash(final String id, final String appId, final String appKey,final ADParam adparam) {
        LogUtil.i(TAG, "HuaweiSplash openSplash - adparam=" + adparam.toString());
        this.mADParam = adparam;
        openSplash(id, appId, appKey, false);
    }

    public void openSplash(final String id, final String appId, final String appKey,final boolean isAdd) {
        if(isAdd){
            isSplash = true;
        }
        // Resets the close guard so a new splash can be removed again after an earlier one closed.
        isClose = false;
        if (mHandler == null) {
            // Message 0 carries the slot id and is the delayed fallback from openFastSplash to the
            // normal splash.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    if(msg.what == 0){
                        showSplash((String)msg.obj);
                    }
                }
            };
        }
        LogUtil.i(TAG, "HuaweiSplash openSplash - id = " + id + " appId = " + appId + "  appKey = " + appKey);
        // Before the protocol is agreed, no ad is requested; a callback reruns the same choice
        // later, passing the current isSplash so splash mode survives the wait.
        if(!HuaweiSP.getInstance().isAgreeProtocol(SDKManager.getInstance().getCurrentActivity())){
            HuaweiInitUtil.addAgreeCallBack(new HuaweiInitUtil.AgreeCallBack() {
                @Override
                public void agree() {
                    if(isSupportEMUI() && mADParam == null){ // 没有ADParam时才使用极速开屏
                        LogUtil.i(TAG, "HuaweiSplash  addAgreeCallBack openFastSplash");
                        openFastSplash(id);
                    }else{
                        LogUtil.i(TAG, "HuaweiSplash  addAgreeCallBack openSplash");
                        openSplash(id,appId,appKey,isSplash);
                    }
                }
            });
            return;
        }
        if(isSupportEMUI() && mADParam ==null){ // 没有ADParam时才使用极速开屏
            openFastSplash(id);
            LogUtil.i(TAG, "HuaweiSplash EMUI版本支持");
        }else{
            showSplash(id);
        }
    }

    /**
     * Finds or inflates the splash layout, builds the ad slot request, checks that an ad is
     * available, wires the listeners and starts loading under a 2 s timeout; any missing piece
     * ends in sendFailed.
     */
    private void showSplash(String id) {
        LogUtil.d(TAG, "HuaweiSplash showSplash");

        Activity activity = SDKManager.getInstance().getCurrentActivity();
        mRootView = activity.findViewById(R.id.huawei_splash_layout);
        // 若Activity中没有开屏布局，则将其加载为Activity子布局
        if (null == mRootView) {
            View view = View.inflate(activity, R.layout.hw_activity_splash, null);
            mRootView = (RelativeLayout) view;
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            LogUtil.d(TAG, "HuaweiSplash mRootView != null");
        }
        splashId= id;
        AdSlotParam.Builder builder = new AdSlotParam.Builder();
        List<String> list = new ArrayList<String>(1);
        // An empty id leaves the ad id list empty; the request still goes to the availability
        // check, and if it passes, the empty id is reported as a failure further down.
        if (splashId.equals("") || splashId.length() <= 0){

        }else {
            LogUtil.d(TAG, "HuaweiSplash splashId:" + splashId);
            list.add(splashId);
        }

        // 广告设置项。
        builder.setAdIds(list).setDeviceType(DEVICE_TYPE).setOrientation(1).setTest(IS_TEST);

        // 获取Splash广告类实例。
        HiAdSplash splash = HiAdSplash.getInstance(activity);

        // 默认头部等待时间。
        splash.setSloganDefTime(2000);
        // If the SDK reports nothing available, the splash is closed at once through sendFailed
        // before any view is wired.
        if (!splash.isAvailable(builder.build())) {
            LogUtil.d(TAG, "HuaweiSplash 不存在广告");
            sendFailed("","splashAdView or click_view is null");
            return;
        }
        // 开屏广告View。
        PPSSplashView splashAdView = mRootView.findViewById(R.id.pps_splash_view);
        FrameLayout clickView = mRootView.findViewById(R.id.click_view);
        if (null != splashAdView && null != clickView) {

            // 设置广告请求参数。
            splashAdView.setAdSlotParam(builder.build());

            // 设置底部Logo和描述。
            splashAdView.setLogoResId(R.drawable.icon);
            splashAdView.setMediaNameResId(R.string.app_name);


            // 设置广告状态监听器。
            splashAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtil.d(TAG, "HuaweiSplash onAdFailedToLoad: " + errorCode);
                    sendFailed(errorCode+"","ad failed to load");
                }

                @Override
                public void onAdLoaded() {
                    LogUtil.d(TAG, "HuaweiSplash onAdLoaded");
                    if(null != countDownTimerForLoad){
                        countDownTimerForLoad.cancel();
                    }

                    // 广告加载成功。
                    if (null != mADParam) {
                        mADParam.onADShow();
                        mADParam.openSuccess();
                    } else {
                        ADParam.splashTrack("huawei", ADParam.EVENTStatus.LOADSUCC, splashId);
                        ADParam.splashTrack("huawei", ADParam.EVENTStatus.SHOW, splashId);
                    }
                }

                @Override
                public void onAdDismissed() {
                    LogUtil.d(TAG, "HuaweiSplash onAdDismissed");
                    // 广告关闭回调。
                    Handler mHandler = new Handler();
                    // The half-second delay lets the ad's dismissal finish before the root view is
                    // removed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toNextActivity(false);
                        }
                    },500);
                }
            });

            // Splash屏点击监听器。
            clickView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN counts as a click, but every touch event schedules a close
                    // 600 ms later; returning false leaves the event unconsumed so the ad view
                    // still gets it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && null != mADParam) mADParam.onClicked();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toNextActivity(false);
                        }
                    }, 600);
                    return false;
                }
            });


            // Checked after the listeners are set, so an empty id fails here without a load or
            // timer.
            if (splashId.equals("") || splashId.length() <= 0){
                sendFailed("","HuaweiSplash splashId is warng");
            }else {
                // 加载并展示开屏。
                splashAdView.loadAd();

                // 创建2秒的加载超时计时器
                createTimerForLoad(2000);
            }


        } else {
            sendFailed("","HuaweiSplash splashAdView or click_view is null");
        }
    }

    /**
     * Cancels any earlier timer so only one watchdog is live; ticks every 100 ms do nothing and
     * only onFinish acts.
     */
    private void createTimerForLoad(long time){
        if(null != countDownTimerForLoad){
            countDownTimerForLoad.cancel();
        }
        countDownTimerForLoad = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "HuaweiSplash 2s load timeout");
                sendFailed("","load timeout");
            }
        };
        countDownTimerForLoad.start();
    }

    /**
     * Binds the fast splash service in the package com.huawei.hwid and queues message 0 for 400 ms
     * later; onDisplayed removes that message, so showSplash runs only if the service has not
     * displayed within that time.
     */
    private void openFastSplash(String id){
        ExSplashServiceConnection serviceConnection = ExSplashServiceConnection.getInstance(SDKManager.getInstance().getCurrentActivity(), new ExSplashServiceConnection.SplashListener() {
            @Override
            public void onDisplayed(boolean b) {
                if(null != mHandler){
                    mHandler.removeMessages(0);
                }
                LogUtil.i(TAG, "HuaweiSplash 极速开屏广告打开成功");
            }
        });
        Intent intent = new Intent("com.huawei.hms.ads.EXSPLASH_SERVICE");
        intent.setPackage("com.huawei.hwid");
        // 绑定极速开屏服务。
        boolean bindResult = SDKManager.getInstance().getCurrentActivity().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        LogUtil.i(TAG, "HuaweiSplash bindService result: " + bindResult);
        // The handler exists whenever openSplash led here, so the fallback is always queued on
        // this path.
        if (null != mHandler) {
            // 延时显示普通开屏，极速开屏展示后会取消该消息。
            Message msg = new Message();
            msg.obj = id;
            msg.what = 0;
            mHandler.sendMessageDelayed(msg, 400);

        }
    }

    /**
     * Reports failure to the ADParam when present, otherwise records a load failure for the slot
     * id, then always closes the splash.
     */
    private void sendFailed(String code,String msg) {
        if (null != mADParam) {
            LogUtil.i(TAG, "mADParam.openFail");
            mADParam.openFail(code,msg);
        }else{
            LogUtil.i(TAG, "splashTrack");
            ADParam.splashTrack("huawei", ADParam.EVENTStatus.LOADFAIL, splashId);
        }
        toNextActivity(true);
    }

    /**
     * Stopping the timer before removal keeps a pending timeout from sending a second failure
     * after the close.
     */
    private void toNextActivity(boolean isFailed) {
        if(null != countDownTimerForLoad){
            countDownTimerForLoad.cancel();
        }
        removeSplash(isFailed);

    }


    /**
     * Reads the system property through reflection; a missing property, a value with no space or
     * fewer than four dotted parts, or non-numeric parts all throw and lead to false.
     */
    private boolean isSupportEMUI(){
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("get",String.class);
            Object base_version = get.invoke(SystemProperties,"persist.sys.hiview.base_version");
            LogUtil.i(TAG, "HuaweiSplash EMUI buildVersion=" + base_version);
            String[] split = ((String) base_version).split(" ")[1].split("\\.");

            // Only the first three characters of the fourth part are kept, which drops the text
            // after the build number.
            split[3] = split[3].substring(0,3);

            int version = Integer.valueOf(split[0]) * 100000 + Integer.valueOf(split[1]) * 10000 + Integer.valueOf(split[2]) * 1000
                    + Integer.valueOf(split[3]);
            LogUtil.i(TAG, "HuaweiSplash version=" + version);
            // 高于10.0.1.170的版本支持极速开屏
            if(version > 1001170)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

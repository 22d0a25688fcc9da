package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brilavan.ad.service.AdServiceImp;
import com.brilavan.core.common.router.service.ManagerService;
import com.brilavan.core.common.router.service.NativeAdService;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.router.service.PayCommonService;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.config.MMConfig;
import com.brilavan.extensions.ExtentionManagerServiceImp;
import com.brilavan.extensions.login.NoLoginAntiAddictionExtServiceImp;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.track.TrackManagerServiceImp;
import com.fenvirix.appunion.sdk.newapi.NativeAdServiceImpl;

import brilavan.pay.common.service.PayCommonServiceImp;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 入口：创建各模块服务，把应用与 Activity 生命周期交给它们，加载配置并通知回调
 */
public class CoreManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "CoreManager";
    private static final CoreManager instance = new CoreManager();

    private Application application;
    private Activity currentActivity;
    private MMConfig mmConfig;
    private final List<CfgLoadedCallBack> cfgCallbacks = new CopyOnWriteArrayList<>();
    private final List<ManagerService> managers = new ArrayList<>();
    private final NativeAdService nativeAdService;
    private final PayCommonService payCommonService;
    private final NoLoginAntiAddictionExtService noLoginAntiAddictionExtService;

    public interface CfgLoadedCallBack {
        void onResult(Constant.CFGTYPE ctype, Constant.CFGCODE result);
    }

    public static CoreManager getInstance() {
        return instance;
    }

    private CoreManager() {
        // statistics
        managers.add(new TrackManagerServiceImp());
        // ads
        managers.add(new AdServiceImp());
        nativeAdService = new NativeAdServiceImpl();
        // pay
        payCommonService = new PayCommonServiceImp();
        // extensions and game
        managers.add(new ExtentionManagerServiceImp());
        noLoginAntiAddictionExtService = new NoLoginAntiAddictionExtServiceImp();
    }

    public void applicationAttachBaseContext(Application app, Context base) {
        LogUtil.i(TAG, "attachBaseContext");
        application = app;
        for (ManagerService service : managers) {
            LogUtil.i(TAG, "start " + service.getClass().getSimpleName());
            service.initManager();
            service.applicationAttachBaseContext(app, base);
        }
        PayManagerImpl.getInstance().applicationAttachBaseContext(app, base);
    }

    public void applicationOnCreate(Application app) {
        LogUtil.i(TAG, "onCreate");
        application = app;
        MMKVUtils.init(app);
        DNTimeUtils.getInstance().checkTime();
        DNReport.startTime = DNTimeUtils.getInstance().getDate().getTime();
        app.registerActivityLifecycleCallbacks(this);
        for (ManagerService service : managers) {
            service.applicationOnCreate(app);
            service.init(app);
            LogUtil.i(TAG, "init " + service.getClass().getSimpleName());
        }
        nativeAdService.init(app, ConfigVigame.getInstance().getValue("appid"));
        LogUtil.i(TAG, "init " + nativeAdService.getClass().getSimpleName());
        noLoginAntiAddictionExtService.init(app);
        LogUtil.i(TAG, "init " + noLoginAntiAddictionExtService.getClass().getSimpleName());
        PayManagerImpl.getInstance().applicationOnCreate(app);
        payCommonService.initAuth("1".equals(ConfigVigame.getInstance().getValue("mainChannel")));
        LogUtil.i(TAG, "init " + payCommonService.getClass().getSimpleName());
        Element mmChnl = ConfigVigame.getInstance().getElement("MMChnl");
        if (mmChnl != null) {
            mmConfig = MMConfig.createFromElement(mmChnl);
            LogUtil.i(TAG, "MMChnl config loaded");
            for (CfgLoadedCallBack callBack : cfgCallbacks) {
                callBack.onResult(Constant.CFGTYPE.CTYPE_MM, Constant.CFGCODE.SUCCESS);
            }
        }
    }

    /** 配置已加载时立即回调 */
    public void addCfgLoadCallback(CfgLoadedCallBack callBack) {
        cfgCallbacks.add(callBack);
        if (mmConfig != null) callBack.onResult(Constant.CFGTYPE.CTYPE_MM, Constant.CFGCODE.SUCCESS);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public NativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public MMConfig getMMConfig() {
        return mmConfig;
    }

    public PayCommonService getPayCommonService() {
        return payCommonService;
    }

    public NoLoginAntiAddictionExtService getNoLoginAntiAddictionExtService() {
        return noLoginAntiAddictionExtService;
    }

    /** 记录买量渠道与计划 */
    public void setBuyChannel(String channel, String campaignId, int flag) {
        LogUtil.i(TAG, "setBuyChannel channel=" + channel + " campaignId=" + campaignId + " flag=" + flag);
        MMKVUtils.putString(Utils.KEY_BUY_ID, channel);
        MMKVUtils.putString(Utils.KEY_BUY_ACT, campaignId);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        for (ManagerService service : managers) service.activityOnCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        for (ManagerService service : managers) service.activityOnResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ManagerService service : managers) service.activityOnPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ManagerService service : managers) service.activityOnDestory(activity);
        if (currentActivity == activity) currentActivity = null;
    }
}

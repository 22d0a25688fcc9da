package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

/**
 * 广告入口：接收应用与 Activity 生命周期，游戏按广告位名查询、打开和关闭广告。
 * 原生类型（msg、yuans、natSplash）由 NativeDispatch 渲染到当前 Activity，其他类型交给平台适配器
 */
public class ADManager {
    private static final String TAG = "ad-manager";
    private static final ADManager instance = new ADManager();

    /** 打开广告的结果 */
    public interface OpenResultListener {
        void onResult(boolean success, String code, String msg);
    }

    public static ADManager getInstance() {
        return instance;
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        SDKManager.getInstance().createAdapters();
        for (BaseAdapter adapter : SDKManager.getInstance().getAdapters()) {
            adapter.applicationAttachBaseContext(application, base);
        }
    }

    public void applicationOnCreate(Application application) {
        for (BaseAdapter adapter : SDKManager.getInstance().getAdapters()) {
            adapter.applicationOnCreate(application);
        }
    }

    public void init() {
        SDKManager.getInstance().init();
    }

    public void activityOnCreate(Activity activity) {
        SDKManager.getInstance().start(activity);
    }

    public void activityOnResume(Activity activity) {
        for (BaseAdapter adapter : SDKManager.getInstance().getAdapters()) adapter.onResume();
    }

    public void activityOnPause(Activity activity) {
        for (BaseAdapter adapter : SDKManager.getInstance().getAdapters()) adapter.onPause();
    }

    public void activityOnDestory(Activity activity) {
        for (BaseAdapter adapter : SDKManager.getInstance().getAdapters()) adapter.onDestroy();
        SDKManager.getInstance().removeADContainer(activity);
    }

    static boolean isNativeType(String type) {
        return "msg".equals(type) || "yuans".equals(type) || "natSplash".equals(type);
    }

    /** 广告位已加载好，可以打开 */
    public boolean isADReady(String positionName) {
        ADParam param = SDKManager.getInstance().getADParam(positionName);
        BaseAdapter adapter = param == null ? null : SDKManager.getInstance().getAdapterByName(param.getPlatformName());
        if (adapter == null) return false;
        adapter.checkAD(param);
        return param.getStatus() == ADParam.ADItemStaus_LoadSuccess;
    }

    /** 打开广告位，结果交给 listener；没有加载好时失败，加载失败或已关闭的广告位重新加载 */
    public boolean openAD(String positionName, OpenResultListener listener) {
        SDKManager sdk = SDKManager.getInstance();
        ADParam param = sdk.getADParam(positionName);
        if (param == null) {
            LogUtil.e(TAG, "openAD no position " + positionName);
            if (listener != null) listener.onResult(false, "-1", "no position " + positionName);
            return false;
        }
        param.setOpenListener(listener);
        if (!isADReady(positionName)) {
            param.openFail("-2", "ad not ready, status " + param.getStatus());
            if (param.getStatus() == ADParam.ADItemStaus_LoadFail || param.getStatus() == ADParam.ADItemStaus_Closed) sdk.loadAD(param);
            return false;
        }
        if (isNativeType(param.getType()) && sdk.getNativeData(param) != null) {
            NativeDispachProxy.getInstance().putNativeData(param.getId(), sdk.getNativeData(param));
            return NativeDispachProxy.getInstance().dispatchNativeAd(param, sdk.getADContainer(param));
        }
        sdk.getAdapterByName(param.getPlatformName()).openAD(param, sdk.getADContainer(param));
        return true;
    }

    public void closeAD(String positionName) {
        ADParam param = SDKManager.getInstance().getADParam(positionName);
        if (param == null) return;
        if (isNativeType(param.getType()) && NativeDispachProxy.getInstance().getNativeDataById(param.getId()) != null) {
            NativeDispachProxy.getInstance().closeNativeAD(positionName);
            return;
        }
        BaseAdapter adapter = SDKManager.getInstance().getAdapterByName(param.getPlatformName());
        if (adapter != null) adapter.closeAD(param);
    }
}

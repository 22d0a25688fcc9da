/*
 * Plugs Huawei ads into the shared adapter framework. Every call, from init and loading through
 * opening, checking and closing, is forwarded unchanged to the HuaweiADManager singleton, which
 * holds all state. Lifecycle callbacks let BaseAdapter handle them first and then pass the
 * Activity to the manager.
 */
package com.norneVio.adapter;

import android.app.Activity;

import com.norneVio.ADAgents.HuaweiADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseAdapter;

public class HuaweiAdapter extends BaseAdapter {
    private static final String adapterName = "huawei";

    private String TAG = "HuaweiAdapter";

    @Override
    public boolean init(Activity activity) {
        HuaweiADManager.getInstance().init();
        onInitFinish();
        return true;
    }

    @Override
    public void setActivity(Activity activity) {
        HuaweiADManager.getInstance().setActivity(activity);
    }

    @Override
    public void loadAdSource(ADSourceParam param) {
        HuaweiADManager.getInstance().loadAdSource(param);
    }

    /**
     * Not an override of the base class, so callers must hold a HuaweiAdapter to reach it.
     */
    public void openSplash(String code, String logoShow,String topMsg,String logBottom) {
        HuaweiADManager.getInstance().openSplash(code, logoShow, topMsg, logBottom);
    }

    @Override
    public void loadAD(ADParam param) {
        HuaweiADManager.getInstance().loadAD(param);
    }

    @Override
    public void openAD(ADParam adParam) {
        HuaweiADManager.getInstance().openAD(adParam);
    }

    @Override
    public void closeAD(ADParam adParam) {
        HuaweiADManager.getInstance().closeAD(adParam);
    }
    @Override
    public void checkAd(ADParam adParam)
    {
        HuaweiADManager.getInstance().checkAd(adParam);
    }
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        HuaweiADManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        HuaweiADManager.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        HuaweiADManager.getInstance().onDestroy(activity);
    }

    @Override
    public String getName() {
        return adapterName;
    }
}

/*
 * Connects the ad framework's BaseAdapter callbacks to the Huawei ad code. Lifecycle events and
 * the loading, opening, closing and checking of ads all go to the shared HuaweiADManager
 * singleton. Each splash request builds its own HuaweiSplash instead. Beyond its fixed name the
 * adapter keeps no state of its own.
 */
package com.brilavan.huawei.adapter;

import android.app.Activity;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.huawei.ADAgents.HuaweiADManager;
import com.brilavan.huawei.ADAgents.HuaweiSplash;

public class HuaweiAdapter extends BaseAdapter {
    private static final String adapterName = "huawei";

    @Override
    public boolean init(Activity activity) {
        // The activity is not passed on, and the method returns true whenever the manager's init
        // returns normally.
        HuaweiADManager.getInstance().init();
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        HuaweiADManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HuaweiADManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void loadAdSource(ADSourceParam param) {
        HuaweiADManager.getInstance().loadAdSource(param);
    }

    @Override
    public void loadAD(ADParam param) {
        HuaweiADManager.getInstance().loadAD(param);
    }

    @Override
    public void openSplash(String adSourceId, String posId, String appKey, String extJson){
        // The splash receives posId first and adSourceId second, extJson is not forwarded, and the
        // last argument is a fixed true.
        new HuaweiSplash().openSplash(posId,adSourceId,appKey,true);
    }

    @Override
    public void openAD(ADParam param, ADContainer container) {
        HuaweiADManager.getInstance().openAD(param,container);
    }

    @Override
    public void closeAD(ADParam param) {
        HuaweiADManager.getInstance().closeAD(param);
    }

    @Override
    public void checkAD(ADParam param) {
        HuaweiADManager.getInstance().checkAd(param);
    }

    @Override
    public String getName() {
        // Returns the constant key "huawei" for this adapter.
        return adapterName;
    }
}

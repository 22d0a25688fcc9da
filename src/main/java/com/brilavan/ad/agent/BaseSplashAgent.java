/*
 * Splash agent contract with normal load and open through an ADParam, plus a cold-start load from
 * raw ids and JSON; BaseAdapter.openSplash sets mBaseInitAgent just before calling coolLoadSplash.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

public abstract class BaseSplashAgent extends BaseAd{
    public BaseInitAgent mBaseInitAgent;    //初始化的BaseSdk
    public abstract void loadSplash(ADParam param);
    public abstract void coolLoadSplash(String sourceId, String posId ,String srcJson ,String backStr);
    public abstract void openSplash(ADParam param, ADContainer adContainer);
    public abstract void closeSplash();
}

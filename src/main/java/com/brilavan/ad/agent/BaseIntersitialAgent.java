/*
 * Contract for interstitial agents with separate load, open and close for plain and video
 * interstitials, which BaseAdapter reaches through the "plaque" and "plaqueVideo" types.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADParam;

public abstract class BaseIntersitialAgent extends BaseAd{
    public abstract void loadInterstitial(ADParam param);
    public abstract void openInterstitial(ADParam param);
    public abstract void closeInterstitial(ADParam param);
    public abstract void loadInterstitialVideo(ADParam param);
    public abstract void openInterstitialVideo(ADParam param);
    public abstract void closeInterstitialVideo(ADParam param);
}

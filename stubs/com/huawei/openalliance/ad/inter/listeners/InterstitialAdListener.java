/* Stand-in for the HUAWEI Ads SDK's InterstitialAdListener (see inter.AdSlots). */
package com.huawei.openalliance.ad.inter.listeners;

public interface InterstitialAdListener {
    void onAdLoaded();
    void onAdFailed(int errorCode);
    void onAdClicked();
    void onAdClosed();
    void onAdOpened();
}

/* Stand-in for the HUAWEI Ads SDK's BannerAdListener (see inter.AdSlots). */
package com.huawei.openalliance.ad.inter.listeners;

public interface BannerAdListener {
    void onAdFailedToLoad(int errorCode);
    void onAdLoaded();
    void onAdClosed();
}

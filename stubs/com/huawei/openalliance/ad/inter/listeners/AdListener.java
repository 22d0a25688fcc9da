/* Stand-in for the HUAWEI Ads SDK's AdListener (see inter.AdSlots). */
package com.huawei.openalliance.ad.inter.listeners;

public interface AdListener {
    void onAdFailedToLoad(int errorCode);
    void onAdLoaded();
    void onAdDismissed();
}

/* Stand-in for the HUAWEI Ads SDK's IRewardAdStatusListener (see inter.AdSlots). */
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {
    void onAdShown();
    void onAdClicked();
    void onAdCompleted();
    void onAdClosed();
    void onRewarded();
    void onAdError(int error, int extra);
}

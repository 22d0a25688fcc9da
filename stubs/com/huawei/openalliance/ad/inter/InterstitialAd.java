/* Stand-in for the HUAWEI Ads SDK's InterstitialAd (see AdSlots): shown as a full-screen view over the activity. */
package com.huawei.openalliance.ad.inter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

public class InterstitialAd {
    private final Context context;
    private String adId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSlots.post(() -> {
            int error = AdSlots.check(adId);
            loaded = error == 0;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailed(error);
        }, 0);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final View[] view = new View[1];
        view[0] = AdSlots.adView(context, "Ad " + adId, () -> listener.onAdClicked(), () -> {
            ((ViewGroup) view[0].getParent()).removeView(view[0]);
            listener.onAdClosed();
        });
        ((Activity) context).addContentView(view[0], new ViewGroup.LayoutParams(-1, -1));
        listener.onAdOpened();
    }
}

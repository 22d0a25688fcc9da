/* Stand-in for the HUAWEI Ads SDK's NativeAdLoader (see AdSlots): each known slot answers one native ad. */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements INativeAdLoader {
    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    @Override
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAds(int deviceType, boolean test) {
        AdSlots.post(() -> {
            Map<String, List<INativeAd>> ads = new HashMap<>();
            for (String id : adIds) {
                int error = AdSlots.check(id);
                if (error != 0) {
                    listener.onAdFailed(error);
                    return;
                }
                ads.put(id, Collections.singletonList(new AdSlots.NativeAd(id)));
            }
            listener.onAdsLoaded(ads);
        }, 0);
    }
}

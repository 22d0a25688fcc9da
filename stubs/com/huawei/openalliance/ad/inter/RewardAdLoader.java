/* Stand-in for the HUAWEI Ads SDK's RewardAdLoader (see AdSlots): each known slot answers one reward ad. */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader implements IRewardAdLoader {
    private final String[] adIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAds(int deviceType, boolean test) {
        AdSlots.post(() -> {
            Map<String, List<IRewardAd>> ads = new HashMap<>();
            for (String id : adIds) {
                int error = AdSlots.check(id);
                if (error != 0) {
                    listener.onAdFailed(error);
                    return;
                }
                ads.put(id, Collections.singletonList(new AdSlots.RewardAd(id)));
            }
            listener.onAdsLoaded(ads);
        }, 0);
    }
}

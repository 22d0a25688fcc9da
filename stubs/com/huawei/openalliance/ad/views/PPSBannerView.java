/* Stand-in for the HUAWEI Ads SDK's PPSBannerView (see inter.AdSlots): a plain banner with a close button. */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.AdSlots;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

public class PPSBannerView extends FrameLayout {
    private String adId;
    private BannerSize bannerSize = BannerSize.BANNER;
    private BannerAdListener listener;

    public PPSBannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerSize(BannerSize size) {
        bannerSize = size;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSlots.post(() -> {
            int error = AdSlots.check(adId);
            if (error != 0) {
                listener.onAdFailedToLoad(error);
                return;
            }
            setMinimumHeight((int) (bannerSize.getHeight() * getResources().getDisplayMetrics().density));
            TextView body = new TextView(getContext());
            body.setText("Ad " + adId);
            addView(body);
            TextView close = new TextView(getContext());
            close.setTag("hwad_close");
            close.setText("×");
            close.setOnClickListener(v -> listener.onAdClosed());
            addView(close, new LayoutParams(-2, -2, Gravity.END));
            listener.onAdLoaded();
        }, 0);
    }
}

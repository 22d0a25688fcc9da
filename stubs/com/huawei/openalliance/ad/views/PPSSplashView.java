/* Stand-in for the HUAWEI Ads SDK's PPSSplashView (see inter.AdSlots): shows the slot's splash for SPLASH_MS. */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.AdSlots;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

public class PPSSplashView extends RelativeLayout {
    private AdSlotParam param;
    private int logoResId;
    private int mediaNameResId;
    private AdListener listener;

    public PPSSplashView(Context context) {
        super(context);
    }

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSlotParam(AdSlotParam param) {
        this.param = param;
    }

    public void setLogoResId(int resId) {
        logoResId = resId;
    }

    public void setMediaNameResId(int resId) {
        mediaNameResId = resId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSlots.post(() -> {
            String id = param == null || param.getAdIds().isEmpty() ? "" : param.getAdIds().get(0);
            int error = AdSlots.check(id);
            if (error != 0) {
                listener.onAdFailedToLoad(error);
                return;
            }
            setBackgroundColor(Color.WHITE);
            TextView body = new TextView(getContext());
            body.setTag("hwad_body");
            body.setText("Ad " + id);
            body.setGravity(Gravity.CENTER);
            addView(body, new LayoutParams(-1, -1));
            LinearLayout bottom = new LinearLayout(getContext());
            ImageView logo = new ImageView(getContext());
            if (logoResId != 0) logo.setImageResource(logoResId);
            bottom.addView(logo);
            TextView name = new TextView(getContext());
            if (mediaNameResId != 0) name.setText(mediaNameResId);
            bottom.addView(name);
            LayoutParams lp = new LayoutParams(-2, -2);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            addView(bottom, lp);
            listener.onAdLoaded();
            AdSlots.post(() -> listener.onAdDismissed(), AdSlots.SPLASH_MS);
        }, 0);
    }
}

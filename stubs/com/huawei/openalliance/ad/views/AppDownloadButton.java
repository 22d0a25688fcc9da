/* Stand-in for the HUAWEI Ads SDK's AppDownloadButton (see inter.AdSlots): shows the ad's call to action. */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.views.interfaces.OnClickActionListener;

public class AppDownloadButton extends Button {
    INativeAd ad;

    public AppDownloadButton(Context context) {
        super(context);
    }

    public AppDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshStatus() {
        setText(ad != null ? ad.getCta() : "");
    }

    public void setClickActionListener(final OnClickActionListener listener) {
        setOnClickListener(v -> {
            if (ad != null) listener.onClickActionValid(this);
            else listener.onClickActionFailed(this);
        });
    }
}

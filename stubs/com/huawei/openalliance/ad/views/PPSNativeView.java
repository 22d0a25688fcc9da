/* Stand-in for the HUAWEI Ads SDK's PPSNativeView (see inter.AdSlots): the container of a native ad, which notes its clicks. */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.AdSlots;
import com.huawei.openalliance.ad.inter.data.INativeAd;

import java.util.List;

public class PPSNativeView extends RelativeLayout {
    private INativeAd ad;

    public PPSNativeView(Context context) {
        super(context);
    }

    public PPSNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void register(INativeAd ad) {
        this.ad = ad;
    }

    /** binds the download button to the registered ad */
    public boolean register(AppDownloadButton button) {
        if (ad == null) return false;
        button.ad = ad;
        return true;
    }

    public void register(INativeAd ad, List<View> clickViews, NativeVideoView videoView) {
        this.ad = ad;
        for (View v : clickViews) v.setOnClickListener(view -> clicked());
        if (videoView != null) videoView.play();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) clicked();
        return super.dispatchTouchEvent(ev);
    }

    private void clicked() {
        if (ad instanceof AdSlots.NativeAd) ((AdSlots.NativeAd) ad).onClick();
    }
}

/* Stand-in for the HUAWEI Ads SDK's NativeVideoView (see inter.AdSlots): "plays" the ad's video for VIDEO_MS. */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.AdSlots;

public class NativeVideoView extends FrameLayout {
    private VideoEventListener listener;

    public interface VideoEventListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoStop();

        void onVideoComplete();

        void onVideoMute(boolean mute);

        void onControlPanelShow(boolean show, int status);

        void onControlPanelHide(boolean hide, int status);
    }

    public NativeVideoView(Context context) {
        super(context);
    }

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoEventListener(VideoEventListener listener) {
        this.listener = listener;
    }

    void play() {
        AdSlots.post(() -> {
            if (listener != null) listener.onVideoStart();
        }, 0);
        AdSlots.post(() -> {
            if (listener != null) listener.onVideoComplete();
        }, AdSlots.VIDEO_MS);
    }
}

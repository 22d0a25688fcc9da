/*
 * Stand-in for the HUAWEI Ads SDK (com.huawei.openalliance.ad, PPS/Ads Kit), which no registry here serves.
 * This class plays the ad server for every loader and view of the stand-in:
 * - a slot id is known when it is not empty and does not start with "unknown"; loading an empty slot id
 *   fails with ERROR_EMPTY_SLOT (400), an unknown one with ERROR_NO_AD (204);
 * - a known slot answers an ad made from its id (title, description, label, call to action, a 720x405
 *   image and a 96x96 icon); the image and icon urls are on this machine: the `host` setting with the
 *   prefix "hwad", i.e. http://127.0.0.1:18080/hwad/<slotId>/image.png and .../icon.png;
 * - answers come on the main thread; a splash stays SPLASH_MS, a video (reward or native) plays VIDEO_MS;
 * - shown ads are plain views: the body has the tag "hwad_body" (a click on it is the ad click) and the
 *   close button the tag "hwad_close".
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.core.kinetic.common.param.Utils;
import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

import java.util.ArrayList;
import java.util.List;

public class AdSlots {
    public static final int ERROR_EMPTY_SLOT = 400;
    public static final int ERROR_NO_AD = 204;
    public static final long SPLASH_MS = 3000;
    public static final long VIDEO_MS = 5000;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** 0 when the slot has an ad, else the error code */
    public static int check(String slotId) {
        if (slotId == null || slotId.trim().isEmpty()) return ERROR_EMPTY_SLOT;
        return slotId.startsWith("unknown") ? ERROR_NO_AD : 0;
    }

    public static void post(Runnable r, long delayMs) {
        main.postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        main.removeCallbacks(r);
    }

    public static String url(String slotId, String name) {
        return Utils.getHostUrl("hwad", "/" + slotId + "/" + name);
    }

    /** a full-screen ad: body (click) and close button */
    public static View adView(Context context, String text, final Runnable onClick, final Runnable onClose) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        TextView body = new TextView(context);
        body.setTag("hwad_body");
        body.setText(text);
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> onClick.run());
        root.addView(body, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(context);
        close.setTag("hwad_close");
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(v -> onClose.run());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return root;
    }

    /** the native ad a known slot answers */
    public static class NativeAd implements INativeAd {
        private final String slotId;
        boolean clicked;

        public NativeAd(String slotId) {
            this.slotId = slotId;
        }

        public void onClick() {
            clicked = true;
        }

        @Override
        public List<ImageInfo> getImageInfos() {
            List<ImageInfo> list = new ArrayList<>();
            list.add(new ImageInfo(url(slotId, "image.png"), 720, 405));
            return list;
        }

        @Override
        public ImageInfo getIcon() {
            return new ImageInfo(url(slotId, "icon.png"), 96, 96);
        }

        @Override
        public String getTitle() {
            return "Ad " + slotId;
        }

        @Override
        public String getDescription() {
            return "Description of " + slotId;
        }

        @Override
        public String getLabel() {
            return "Label " + slotId;
        }

        @Override
        public String getCta() {
            return "Open";
        }

        @Override
        public boolean isClicked() {
            return clicked;
        }
    }

    /** the reward ad a known slot answers: the video plays VIDEO_MS, then the reward is given */
    public static class RewardAd implements IRewardAd {
        private final String slotId;

        public RewardAd(String slotId) {
            this.slotId = slotId;
        }

        @Override
        public void show(Activity activity, final IRewardAdStatusListener listener) {
            final Runnable complete = () -> {
                listener.onAdCompleted();
                listener.onRewarded();
            };
            final View[] view = new View[1];
            view[0] = adView(activity, "Video " + slotId, () -> listener.onAdClicked(), () -> {
                cancel(complete);
                ((ViewGroup) view[0].getParent()).removeView(view[0]);
                listener.onAdClosed();
            });
            activity.addContentView(view[0], new ViewGroup.LayoutParams(-1, -1));
            listener.onAdShown();
            post(complete, VIDEO_MS);
        }
    }
}

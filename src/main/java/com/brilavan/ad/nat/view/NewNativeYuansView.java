/*
 * Builds and positions a native ad whose look depends on the open type read from the ad
 * parameters. Banners get a plain white frame built in code; the plaque and message styles inflate
 * a dialog layout. createView picks the structure, records the clickable views and close handlers,
 * and stores msgType, which setShowLayoutParams later switches on to size and place this view, so
 * createView has to run first. The media view or fallback bitmap goes into the shared media frame
 * through setMediaViewParams or setImageViewParams. Message-style geometry comes from string
 * parameters width, height, x and y, and the adjusted values are written back.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.util.NativeYuansUtil;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class NewNativeYuansView extends BaseNativeView {
    private RatioFrameLayout mediaLayout;
    private RelativeLayout adLayout;
    private ViewGroup dialogView;
    private String TAG = "NativeYuansView";
    /**
     * Open type captured in createView. The switch's default case resets it to msg, so an
     * unrecognised type is treated as the message style from then on.
     */
    private String msgType;
    private ADContainer adContainer;
    /**
     * Close buttons from the inflated layout. They stay null in banner mode, so setViewListener
     * checks them before attaching handlers.
     */
    private ImageView closeView1;
    private ImageView closeView2;
    public NewNativeYuansView(Context context, NativeAdData adData) {
        super(context, adData);
    }

    @Override
    protected void createView() {

        FrameLayout.LayoutParams params;
        msgType = adParam.getOpenType();
        // Banner mode builds its container in code without the dialog layout, so adLayout and both
        // close views remain null on this path.
        if (TextUtils.equals(msgType, "banner")) {
            dialogView = new FrameLayout(getContext());
            dialogView.setBackgroundColor(Color.WHITE);
            mediaLayout = new RatioFrameLayout(getContext());
            dialogView.addView(mediaLayout);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_yuans_view, null);
            adLayout = dialogView.findViewById(R.id.dialog_layout);
            mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
            closeView1 = dialogView.findViewById(R.id.close_view);
            closeView2 = dialogView.findViewById(R.id.close_view2);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The binder is rooted at dialogView, whichever branch built it.
        builder = new ViewBinder.Builder(dialogView).mediaViewId(R.id.fl_mediaViewContainer);
        setViewListener();
        mClickViewlist.add(adLayout);
        mClickViewlist.add(mediaLayout);
        // Centres the content inside this view; in the message style the outer view itself is
        // later placed by margins.
        params.gravity = Gravity.CENTER;
        addView(dialogView, params);
    }

    @Override
    protected boolean setShowLayoutParams() {
        //获取屏幕高度
        Size dispSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());

        // All four values are parsed before the switch, even for styles that never use them.
        int height = Integer.parseInt(adParam.getValue("height"));
        int width = Integer.parseInt(adParam.getValue("width"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int x = Integer.parseInt(adParam.getValue("x"));

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LogUtil.i(TAG, "showAd id=" + adParam.getId());
        try {
            String type = "";
            if (!TextUtils.isEmpty(adParam.getPlatformName())) {
                type = adParam.getPlatformName().toLowerCase();
            }
            // A null open type makes the switch throw, which lands in the catch below and is
            // reported as an open failure.
            switch (msgType) {
                case "plaque":
                    // Plaque fills the parent and puts a half-transparent black backdrop behind
                    // the centred dialog.
                    int paddingValue = DipUtils.dip2px(getContext(), 10);
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    this.setBackgroundColor(Color.parseColor("#80000000"));
                    // For this platform the dialog becomes a square as wide as the screen, e.g.
                    // 1080 by 1080 on a 1080-pixel-wide display.
                    if (TextUtils.equals(type, "kuaishou")) {
                        ViewGroup.LayoutParams layoutAdParams = adLayout.getLayoutParams();
                        layoutAdParams.width = dispSize.getWidth();
                        layoutAdParams.height = layoutAdParams.width;
                        adLayout.setLayoutParams(layoutAdParams);
                    }
                    if (TextUtils.equals(type, "headline") || TextUtils.equals(type, "gdt")||TextUtils.equals(type, "dnwx")) {
                        adLayout.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
                        adLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        // Orientation value 0 shows the second close button; any other value shows
                        // the first one together with the divider image.
                        if (ConfigVigame.getInstance().getScreenOrientation() == 0) {
                            closeView2.setVisibility(View.VISIBLE);
                        } else {
                            dialogView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                            closeView1.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "banner":
                    // Banner discards the prepared params and uses full width, natural height,
                    // centred.
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    break;
                case "msg":
                default:
                    msgType = "msg";//默认msg样式
                    // Clamps a box that starts on screen but runs past the bottom. On a 1080x1920
                    // display with y=1700, height=400 and width=900, the height becomes 220 and x
                    // is recentred to (1080-900)/2 = 90. A y below the bottom edge fails the open
                    // instead; y exactly equal to the screen height passes and yields height 0.
                    if (y + height > dispSize.getHeight() && y <= dispSize.getHeight()) {
                        height = dispSize.getHeight() - y;
                        x = (dispSize.getWidth() - width) / 2;
                    } else if (y > dispSize.getHeight()) {
                        adParam.openFail("-19", "y值大于屏幕高", "", "");
                        return false;
                    }
                    params.width = width;
                    params.height = height;
                    params.topMargin = y;//距离顶部
                    params.leftMargin = x;//距离左侧
                    // For this platform both the dialog and this view take a height of 90% of the
                    // width, truncated, e.g. width 600 gives 540; this overrides any clamped
                    // height.
                    if (TextUtils.equals(type, "kuaishou")) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
                        layoutParams.height = (int) (width * 0.9);
                        params.height = layoutParams.height;//布局大小
                        dialogView.setLayoutParams(layoutParams);
                    }
                    // Writes the possibly adjusted geometry back, so later readers of these
                    // parameters see the values actually used.
                    adParam.setValue("width", "" + width);
                    adParam.setValue("height", "" + height);
                    adParam.setValue("x", "" + x);
                    adParam.setValue("y", "" + y);
                    if (TextUtils.equals(type, "headline") || TextUtils.equals(type, "gdt")) {
                        int padding = DipUtils.dip2px(getContext(), 5);
                        adLayout.setPadding(padding, padding, padding, padding);//设置内边距
                        adLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        closeView2.setVisibility(View.VISIBLE);
                    }
                    // Stretches the media frame to the dialog's width.
                    ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mediaLayout.setLayoutParams(layoutParams);
                    break;
            }
            setLayoutParams(params);//设置显示位置
            return true;
        } catch (Exception e) {
            adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e(TAG, "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }


    @Override
    protected String adType() {
        return adParam.getOpenType();
    }

    /**
     * Centres the platform media view in the shared media frame at its natural size, then passes
     * it to NativeYuansUtil.setWidth.
     */
    @Override
    protected void setMediaViewParams(View mediaView) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaLayout.addView(mediaView, layoutParams);
        NativeYuansUtil.setWidth(mediaView);

    }

    /**
     * Used when a bitmap rather than a media view is shown. The image fills the frame's width and
     * is scaled to fit without cropping.
     */
    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaLayout.addView(imageView, layoutParams);
    }

    /**
     * Both close buttons end the ad. The empty listener on this view makes it consume taps on its
     * own area, such as the plaque backdrop, so they do not reach views underneath.
     */
    private void setViewListener() {
        if (closeView1 != null) {
            closeView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        if (closeView2 != null) {
            closeView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}

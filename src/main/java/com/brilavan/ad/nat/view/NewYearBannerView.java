/*
 * Shows a native ad as a fixed-height banner pinned to the bottom of its parent. The banner comes
 * from an inflated layout with a title, description, call-to-action button, media frame and close
 * button. createView fills in the text and registers the clickable views. setMediaViewParams or
 * setImageViewParams place a platform media view or a bitmap over a blurred background that
 * setMediaBG lays down. Once the view is added, the button wobbles in an endless rotation, and its
 * label tracks download and install events. bgBitmap holds the background image so that closeAd
 * can recycle it.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

public class NewYearBannerView extends BaseNativeView {

    private static final String TAG = "NewYearBannerView";
    private RatioFrameLayout mediaLayout;
    private RelativeLayout bannerView;
    private ViewGroup layout_2 ;
    private TextView button;
    /**
     * Banner height in dp; it also sets the media width at a 16:9 ratio.
     */
    private static int BANNER_HEIGHT = 100;
    /**
     * Background bitmap: either a copy of the shown image or an image loaded from a URL. closeAd
     * recycles it.
     */
    private Bitmap bgBitmap;
    private LinearLayout logoView;

    public NewYearBannerView(Context context, NativeAdData adData) {
        super(context, adData);
    }

    @Override
    protected void createView() {
        // Gravity BOTTOM anchors the banner to the lower edge whenever this view is taller than
        // the layout.
        layout_2 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_newyear_banner, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        addView(layout_2, params);


        // These lookups run after the inflated layout is attached, so they search its subtree
        // through this view.
        bannerView = findViewById(R.id.dialog_layout);
        button = findViewById(R.id.dialog_btn);
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.desc_text);
        mediaLayout = findViewById(R.id.fl_mediaViewContainer);
        ImageView closeView = findViewById(R.id.close_view);
        // The logo container is created in code and given the logo id so the binder's adFlagViewId
        // can find it; it sits at the banner's bottom-right corner.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerView.addView(logoView, layoutParams);
        builder = new ViewBinder.Builder(layout_2).callToActionId(R.id.dialog_btn).mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view).titleId(R.id.title_text).descId(R.id.desc_text);
        ViewGroup.LayoutParams widthParams = mediaLayout.getLayoutParams();
        // Media width is 16/9 of the banner height in pixels, using integer math: at density 3,
        // 100 dp becomes 300 px and the width becomes 4800/9 = 533.
        widthParams.width = DipUtils.dip2px(getContext(), BANNER_HEIGHT)*16/9;
        mediaLayout.setLayoutParams(widthParams);

        mClickViewlist.add(bannerView);
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(button);
        mClickViewlist.add(titleText);
        // A missing description hides its view with INVISIBLE, which still keeps its space in the
        // layout.
        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            descText.setVisibility(View.INVISIBLE);
        }

        // The button label falls back to a fixed default when the ad supplies none. The variable
        // is then reused for the title, which has its own default.
        String title = nativeAdData.getButtonText();
        if (!TextUtils.isEmpty(title)) {
            button.setText(title);
        } else {
            button.setText("点击查看");
        }

        title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        }
        titleText.setText(title);
        // The empty listener makes this view consume taps that land outside the bound views.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        setDownloadListener(button);
    }

    @Override
    protected boolean setShowLayoutParams() {

        // Full width, with the fixed banner height converted to pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtils.dip2px(getContext(),BANNER_HEIGHT));
        setLayoutParams(params);
        return true;
    }


    @Override
    protected String adType() {
        return "banner";
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // The background goes in first, so the media view added afterwards draws above it. The
        // ad's big image serves as that background when present.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        mediaLayout.addView(mediaView, layoutParams);
        setGGLogo(logoView);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        // A square image under 150 px on a side keeps its own size, e.g. 120x120 stays 120x120.
        // Any other bitmap fills the frame and is scaled to fit. Because both sides are equal, the
        // OR depends only on the width.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        if (width == height && (width < 150 || height < 150)) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        // The background uses a separate mutable RGB_565 copy, so recycling bgBitmap in closeAd
        // leaves the foreground bitmap untouched.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

        setMediaBG(mediaLayout, bgBitmap);
        mediaLayout.addView(imageView, layoutParams);
        setGGLogo(logoView);
    }





    /**
     * After the base class adds the view, the button rocks between +15 and -15 degrees through 13
     * keyframes per second and repeats forever. The set is stored in the inherited animator field.
     */
    @Override
    protected void addAdView(ADContainer container, String adType) {
        super.addAdView(container, adType);
        AnimatorSet animator = new AnimatorSet();

        ObjectAnimator rotationY = ObjectAnimator.ofFloat(button, "rotation", 0f, 15f, 0f
                , -15f, 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f);
        rotationY.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.play(rotationY);
        this.animator = animator;
        this.animator.start();
    }


    /**
     * Recycles the background bitmap after the base close. Nulling it means a second call skips
     * the recycle.
     */
    @Override
    public void closeAd() {
        super.closeAd();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * Labels change only when the ad supplied its own button text. Progress updates are ignored,
     * and a failure restores the ad's text. Finish and install switch the label to fixed install
     * and open labels.
     */
    @Override
    protected void setDownloadListener(TextView button) {
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int process) {

            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText("点击安装");
                    }
                }
            }

            @Override
            public void downloadFailed(int process, String msg) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText(nativeAdData.getButtonText());
                    }
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText("点击打开");
                    }
                }
            }
        });
    }

    /**
     * Stacks two full-size layers into the frame: the background image, then a blur drawable
     * stretched over it. With no bitmap but an image URL, the layers go in empty and the image is
     * set once loading completes. With neither, or if loading fails or returns no bitmap, the
     * frame gets a half-transparent black colour.
     */
    private void setMediaBG(FrameLayout mediaLayout, Bitmap bitmap) {

        if (bitmap != null) {
            ImageView imageView = createBGImageView(getContext(), bitmap);
            mediaLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = createBGImageView(getContext(), null);

                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap img) {
                        // A null adParam ends the callback without touching any views.
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (img == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        // A loaded image replaces bgBitmap, so closeAd recycles it too.
                        bgBitmap = img;
                        imageView.setImageBitmap(bgBitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg failed: " + msg);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }
}

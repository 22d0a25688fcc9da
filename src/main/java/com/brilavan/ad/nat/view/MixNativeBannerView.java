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
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

public class MixNativeBannerView extends BaseNativeView {
    private final String TAG;
    private Bitmap bgBitmap;
    private ViewGroup layout_2;
    private ImageView mClose;
    private TextView mDesc;
    private RatioFrameLayout mediaLayout;
    int mHeight;
    private TextView mTittle;
    private TextView button;
    private LinearLayout logoView;
    int substyle;

    public MixNativeBannerView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
        this.TAG = "MixNativeBannerView";
    }

    @Override
    protected void createView() {
        this.substyle = this.adParam.getSubstyle();
        if (this.substyle == 9 || this.substyle == 10 || this.substyle == 11) {
            newStyle();
        } else {
            defaultStyle();
        }
        this.mClickViewlist.add(this);
        setViewListener();
    }

    @Override
    protected boolean setShowLayoutParams() {
        boolean needResources = false;
        int heightDp = 100;
        if (this.substyle != 1) {
            if (this.substyle == 2) {
                this.mDesc.setLines(2);
                needResources = true;
            } else if (this.substyle == 3) {
                this.mDesc.setLines(3);
                heightDp = 120;
                needResources = true;
            } else if (this.substyle != 4) {
                switch (this.substyle) {
                    case 9:
                        heightDp = 50;
                        break;
                    case 10:
                        heightDp = 80;
                        break;
                    case 11:
                        break;
                    default:
                        this.mTittle.setLines(1);
                        this.mDesc.setLines(1);
                        heightDp = 50;
                        needResources = true;
                        break;
                }
            } else {
                this.mDesc.setLines(3);
                heightDp = 150;
                needResources = true;
            }
        } else {
            this.mDesc.setLines(2);
            heightDp = 80;
            needResources = true;
        }
        this.mHeight = DipUtils.dip2px(getContext(), heightDp);
        setLayoutParams(new FrameLayout.LayoutParams(-1, this.mHeight));
        return needResources;
    }

    @Override
    protected void setMediaViewParams(View view) {
        this.mediaLayout.setRatio(1.6f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.rightMargin = DipUtils.dip2px(getContext(), 4.0f);
        layoutParams.gravity = Gravity.CENTER;
        setMediaBG(this.mediaLayout, this.nativeAdData.getBigBitmap());
        this.mediaLayout.addView(view, layoutParams);
        setGGLogo(this.logoView);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        this.mediaLayout.setRatio(((float) bitmap.getWidth()) / ((float) bitmap.getHeight()));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;
        this.bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(this.mediaLayout, this.bgBitmap);
        this.mediaLayout.addView(imageView, layoutParams);
        setGGLogo(this.logoView);
    }

    @Override
    protected void addAdView(ADContainer adContainer, String adType) {
        super.addAdView(adContainer, adType);
        if (this.button != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.button, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.button, "scaleY", 1.0f, 0.8f, 1.0f);
            ofFloat.setRepeatCount(ValueAnimator.INFINITE);
            ofFloat2.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(ofFloat).with(ofFloat2);
            this.animator = animatorSet;
            this.animator.start();
        }
    }

    @Override
    public void showAd(ADContainer aDContainer) {
        if (getParent() != null) {
            LogUtil.e("IBaseNativeView", "不知道从哪里来的parent：" + this);
            this.adParam.openFail("-10", "Please check that the view has a parent view", "", "");
            return;
        }
        boolean showLayoutParams = setShowLayoutParams();
        if (!showLayoutParams) {
            this.adResourcesReady = true;
            if (this.builder != null) {
                registerView(this.builder.build());
            }
            addAdView(aDContainer, adType());
        } else {
            setAdResources(aDContainer);
        }
    }

    @Override
    public void closeAd() {
        super.closeAd();
        if (this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
    }

    private void setViewListener() {
        ImageView imageView = this.mClose;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MixNativeBannerView.this.closeAd();
                }
            });
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView textView = this.button;
        if (textView != null) {
            setDownloadListener(textView);
        }
    }

    private void setMediaBG(final RatioFrameLayout ratioFrameLayout, Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ImageView bgImageView = createBGImageView(getContext(), bitmap);
            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ratioFrameLayout.addView(bgImageView, new FrameLayout.LayoutParams(-1, -1));
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            ratioFrameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView bgImageView = createBGImageView(getContext(), null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                layoutParams.gravity = Gravity.CENTER;
                ratioFrameLayout.addView(bgImageView, layoutParams);
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView2.setImageResource(R.drawable.blur);
                ratioFrameLayout.addView(imageView2, new FrameLayout.LayoutParams(-1, -1));
                this.loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (MixNativeBannerView.this.adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.i("MixNativeBannerView", "load bgimg failed: bitmap is null");
                            ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("MixNativeBannerView", "load bgimg Success");
                            MixNativeBannerView.this.bgBitmap = bitmap;
                            bgImageView.setImageBitmap(MixNativeBannerView.this.bgBitmap);
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String error) {
                        if (MixNativeBannerView.this.adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i("MixNativeBannerView", "load bgimg failed: " + error);
                        ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                ratioFrameLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("MixNativeBannerView", "setMediaBG end");
    }

    private void defaultStyle() {
        this.layout_2 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.mix_native_all_banner, null);
        addView(this.layout_2, new FrameLayout.LayoutParams(-1, -1));
        this.mTittle = (TextView) findViewById(R.id.mix_tv_tittle);
        this.mDesc = (TextView) findViewById(R.id.mix_tv_desc);
        this.mClose = (ImageView) findViewById(R.id.mix_img_close);
        this.logoView = (LinearLayout) findViewById(R.id.logo_view);
        this.mediaLayout = (RatioFrameLayout) findViewById(R.id.fl_mediaViewContainer);
        View titleLayout = findViewById(R.id.mix_title_layout);
        this.builder = new ViewBinder.Builder(this.layout_2).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
        String str = !TextUtils.isEmpty(this.nativeAdData.getButtonText()) ? this.nativeAdData.getButtonText() : "立即查看";
        if (!TextUtils.isEmpty(this.nativeAdData.getTitle())) {
            this.mTittle.setVisibility(View.VISIBLE);
            this.mTittle.setText(this.nativeAdData.getTitle());
        } else {
            this.mTittle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.nativeAdData.getDesc())) {
            this.mDesc.setVisibility(View.VISIBLE);
            this.mDesc.setText(this.nativeAdData.getDesc());
        } else {
            this.mDesc.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(this.nativeAdData.getTitle())) {
            this.mTittle.setVisibility(View.VISIBLE);
            this.mTittle.setText("猜你喜欢");
        }
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        if (this.substyle == 4) {
            this.button = (TextView) findViewById(R.id.mix_tv_btn1);
            this.builder.callToActionId(R.id.mix_tv_btn1);
            layoutParams.width = -1;
        } else {
            this.button = (TextView) findViewById(R.id.dialog_btn);
            this.builder.callToActionId(R.id.dialog_btn);
            layoutParams.width = -2;
        }
        this.button.setVisibility(View.VISIBLE);
        this.button.setText(str);
        titleLayout.setLayoutParams(layoutParams);
        String platformName = this.adParam.getPlatformName();
        if (!TextUtils.isEmpty(platformName) && "vivo".equals(platformName)) {
            ((RelativeLayout.LayoutParams) this.mClose.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, this.mClose.getId());
        }
    }

    private void newStyle() {
        this.layout_2 = new FrameLayout(getContext());
        addView(this.layout_2, new FrameLayout.LayoutParams(-1, -1));
        this.builder = new ViewBinder.Builder(this.layout_2).mediaViewId(R.id.fl_mediaViewContainer);
        int dip2px = DipUtils.dip2px(getContext(), 18.0f);
        if (this.nativeAdData.getMediaView() != null) {
            View mediaView = this.nativeAdData.getMediaView();
            try {
                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setId(R.id.fl_mediaViewContainer);
            int dip2px2 = DipUtils.dip2px(getContext(), 2.0f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px2, dip2px2);
            layoutParams.gravity = 51;
            layoutParams.leftMargin = dip2px / 2;
            layoutParams.topMargin = layoutParams.leftMargin;
            frameLayout.addView(mediaView);
            this.layout_2.addView(frameLayout, layoutParams);
        }
        this.mClose = new ImageView(getContext());
        this.mClose.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(dip2px, dip2px);
        layoutParams2.gravity = 51;
        this.layout_2.addView(this.mClose, layoutParams2);
    }

    @Override
    protected String adType() {
        return "banner";
    }
}

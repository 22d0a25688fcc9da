/*
 * Builds a full-screen native splash ad. createView inflates a portrait or landscape layout, based
 * on the configured screen orientation. It fills in the title, description, button and host-app
 * identity, registers the clickable views and passes their ids to a ViewBinder.Builder. The base
 * class then supplies either a media view through setMediaViewParams or a decoded bitmap through
 * setImageViewParams; both place the content and the ad logo inside the ratio-keeping media frame.
 * A four-second countdown starts when the view is added to a container, updates the skip label and
 * closes the ad when it ends; closeAd cancels it before delegating.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class NativeSplashView extends BaseNativeView {
    private static final String TAG = "NativeSplashView";
    private RatioFrameLayout mediaLayout;
    private ViewGroup rootLayout;
    private LinearLayout logoView;
    private boolean canShow;
    /**
     * Created in createView and started in addAdView; closeAd cancels it, so skipping early stops
     * the timer's own later close.
     */
    private CountDownTimer countDownTimer;
    private TextView skipView;
    private boolean doShowed;

    public NativeSplashView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void createView() {
        // An orientation value of 0 selects the landscape layout and landscape media handling; any
        // other value uses the portrait layout and orientation 1.
        int screenOrientation = ConfigVigame.getInstance().getScreenOrientation();
        if (screenOrientation == 0) {
            rootLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view_landscape, null);
        } else {
            rootLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view, null);
        }
        TextView titleView = rootLayout.findViewById(R.id.title_text);
        skipView = rootLayout.findViewById(R.id.close_view);
        mediaLayout = rootLayout.findViewById(R.id.fl_mediaViewContainer);
        TextView descView = rootLayout.findViewById(R.id.desc_text);
        DYButtonView dyBtnView = rootLayout.findViewById(R.id.dialog_dy_btn);
        // Gives the inner button the id that the binder expects for the call-to-action, because
        // the DYButtonView wrapper keeps its own id.
        dyBtnView.getButtonView().setId(R.id.dialog_btn);
        // The logo container is only attached to the media frame later, after the media or image,
        // so it is drawn on top at the bottom-right.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        // Stored in the inherited builder field so the base class can bind ad assets to these view
        // ids.
        builder = new ViewBinder.Builder(rootLayout)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        if (screenOrientation == 0) {
            mediaLayout.setScreenOrientation(0);
        } else mediaLayout.setScreenOrientation(1);
        // Ticks every 100 ms for 4000 ms and shows the remaining whole seconds plus one. With 3500
        // ms left, second is 3 and the label reads 4s; with 400 ms left it reads 1s.
        countDownTimer = new CountDownTimer(4000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (skipView != null) {
                    if (second < 4) {
                        skipView.setVisibility(View.VISIBLE);
                        skipView.setText("跳过"+(second+1)+"s");
                    }
                }
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };
        // The dialog container is stretched edge to edge on white with no padding or margins. It
        // joins the click list before the null check below, so it is registered even without ad
        // data.
        View dialogView = rootLayout.findViewById(R.id.dialog_layout);
        dialogView.setBackgroundColor(Color.WHITE);
        dialogView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams diaParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        diaParams.setMargins(0, 0, 0, 0);
        dialogView.setLayoutParams(diaParams);
        mClickViewlist.add(dialogView);
        // Without ad data the root layout is never added to this view, so nothing from it is
        // displayed.
        if (nativeAdData == null) {
            return;
        }
        if (dyBtnView != null) {
            dyBtnView.setButtonColor(Color.parseColor("#0099FF"));
            dyBtnView.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // Missing or empty description, title and button text fall back to fixed defaults. Because
        // the title always ends up non-empty, the check below always passes, and an empty
        // description is shown as the title.
        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        }
        String bText = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            bText = nativeAdData.getButtonText();
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(dyBtnView);
        dyBtnView.getButtonView().setText(bText);
        setIconAppNameVer();
        setListener(dyBtnView);

        // Added last, so the fully configured layout fills this view.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootParams);

    }


    @Override
    protected boolean setShowLayoutParams() {
        // Makes the splash fill its parent, centered, and reports true back to the base class.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        return true;
    }

    @Override
    protected void setMediaViewParams(final View view) {
        FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imgLayoutParam.gravity = Gravity.CENTER;
        float ratio = 16 / (10f);
        mediaLayout.setRatio(ratio);
        LogUtil.i(TAG, "createView has mediaView, ratio=" + ratio);
        // Passing a null bitmap makes setMediaBG add an empty background and fetch it from
        // getImageUrl.
        setMediaBG(mediaLayout, null);
        mediaLayout.addView(view, imgLayoutParam);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    @Override
    protected void setImageViewParams(final Bitmap bitmap) {
        // A null bitmap marks the ad as not showable and reports the failure. Ads with an id other
        // than -1 get openFail with code -13; the rest get a splash LOADFAIL track event.
        // adResourcesReady is cleared in both cases.
        if (bitmap == null) {
            LogUtil.i(TAG, "load img failed: bitmap is null");
            canShow = false;
            if (this.adParam.getId() != -1) {
                this.adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(this.adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, this.adParam.getCode());
            }
            adResourcesReady = false;
            return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (width * 1.0f) / height;
        FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgLayoutParam.gravity = Gravity.CENTER;
        // Images under 150 px on either side keep their own pixel size instead of filling the
        // frame; for example, 120x200 is shown at 120x200, centered.
        if (width < 150f || height < 150f) {
            imgLayoutParam.width = width;
            imgLayoutParam.height = height;
        }
        // Only wider-than-tall images set the frame ratio to their own: 1200x600 gives 2.0.
        // Portrait or square images keep the frame's current ratio.
        if (width > height) {
            mediaLayout.setRatio(ratio);
        }
        mediaLayout.addView(imageView, imgLayoutParam);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    @Override
    protected void addAdView(ADContainer adContainer, final String adType) {
        // The countdown starts only after the base class adds the view, so the four seconds count
        // from display rather than from construction.
        super.addAdView(adContainer, adType);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    protected String adType() {
        return "natSplash";
    }

    private void setListener(DYButtonView button) {

        // An empty listener makes the whole view clickable, so taps outside the registered click
        // views are taken here and do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The download handling is attached to the inner button view, the same one bound as
        // call-to-action.
        setDownloadListener(button.getButtonView());
    }

    private void setIconAppNameVer() {
        TextView appNameTxt = rootLayout.findViewById(R.id.app_name);
        TextView appVerTxt = rootLayout.findViewById(R.id.app_version);
        ImageView appIconImg = rootLayout.findViewById(R.id.app_icon);
        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // Uses the declared label resource when there is one, otherwise loadLabel. If the
            // package lookup fails, only the stack trace is printed and the inflated texts stay as
            // they are.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appNameTxt.setText(labelRes != 0 ? getContext().getResources().getString(labelRes) : packageInfo.applicationInfo.loadLabel(pm));
            appVerTxt.setText(packageInfo.versionName);
            appIconImg.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeAd() {
        // Cancelled before super.closeAd, so a skip tap does not leave onFinish to close the ad a
        // second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.closeAd();
    }


    private void setMediaBG(RatioFrameLayout mediaLayout, Bitmap bitmap) {
        // With a bitmap, the background is built from it at once. With null, an empty image view
        // is added and filled asynchronously from getImageUrl. Either way, a blur overlay sits
        // above the background and below whatever the caller adds next.
        if (bitmap != null) {
            mediaLayout.addView(createBGImageView(getContext(), bitmap), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView blurImage = new ImageView(getContext());
            blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImage.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            // If there is no image URL, no background or overlay is added at all.
            if (!TextUtils.isEmpty(imgUrl)) {
                final ImageView imageView = createBGImageView(getContext(), null);
                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView blurImage = new ImageView(getContext());
                blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImage.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(final String url, final Bitmap bitmap) {
                        // Results that arrive after adParam is gone are dropped, and a null bitmap
                        // leaves the background empty without reporting a failure.
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String error) {
                        LogUtil.i(TAG, "load bgimg failed: " + error);
                    }
                });
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

}

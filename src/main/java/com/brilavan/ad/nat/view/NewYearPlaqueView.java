/*
 * Shows a native ad as a full-screen dimmed dialog. createView inflates one of two layouts picked
 * by the ad's substyle, fills in the title, description and button text, and registers the views
 * that count as ad clicks. setMediaViewParams adds a supplied media view, and setImageViewParams
 * adds a bitmap, to the media container. Each places it over a background image and overlay and
 * under a bottom-right logo. addAdView reveals the close button after an optional delay and starts
 * a pulsing button animation. closeAd recycles any background bitmap held in bgBitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;

public class NewYearPlaqueView extends BaseNativeView {
    private static final String TAG = "NewYearPlaqueView";
    private View dialogView;
    private TextView callActionButton;
    /**
     * Holds either the RGB_565 copy made in setImageViewParams or a bitmap loaded for the
     * background in setMediaBG; closeAd recycles it if it is not recycled yet.
     */
    private Bitmap bgBitmap;
    private ImageView closeView;
    private TextView titleView;
    private TextView descView;
    /**
     * Built in code rather than inflated, and given the same id that the binder receives as its
     * ad-flag view; it only joins the view tree when one of the media setters adds it to
     * mediaLayout.
     */
    private LinearLayout logoView;
    private RatioFrameLayout mediaLayout;
    /**
     * After initViewBySubtype this is 16 or 17; twoLinesText reads it, so it must be set before
     * any button text is formatted.
     */
    private int substyle;
    private int viewId;
    public NewYearPlaqueView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void createView() {
        // Must run first: it inflates the layout, so the findViewById calls below would find
        // nothing without it, and it sets substyle before twoLinesText reads it below.
        initViewBySubtype();
        dialogView = findViewById(R.id.dialog_layout);
        // The binder maps the call-to-action, media container, ad flag, title and description ids,
        // all resolved inside dialogView.
        builder = new ViewBinder.Builder(dialogView)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);
        closeView = (ImageView) findViewById(R.id.close_view);
        logoView = new LinearLayout(getContext());
        titleView = (TextView) findViewById(R.id.title_text);
        mediaLayout = (RatioFrameLayout) findViewById(R.id.fl_mediaViewContainer);
        descView = (TextView)findViewById(R.id.desc_text);
        callActionButton = (TextView) findViewById(R.id.dialog_btn);
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        // Views in this list are the ones treated as ad click targets; the title is added below
        // only if the layout has one.
        mClickViewlist.add(dialogView);
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(callActionButton);

        // An empty description hides the text with INVISIBLE, so the view keeps its space and the
        // layout does not shift.
        String desc = "";
        if(!TextUtils.isEmpty(nativeAdData.getDesc())){
            desc = nativeAdData.getDesc();
        }
        if(!TextUtils.isEmpty(desc)){
            descView.setText(desc);
        }else {
            descView.setVisibility(View.INVISIBLE);
        }
        // With no ad-supplied text the default label is used; being four characters, under
        // substyle 16 it becomes "点击\n查看".
        String btnText = nativeAdData.getButtonText();
        if (!TextUtils.isEmpty(btnText)) {
            btnText = twoLinesText(btnText);
        } else {
            btnText  = twoLinesText("点击查看");
        }
        callActionButton.setText(btnText);
        if (titleView != null) {
            // Default title used when the ad gives none.
            String title = "猜你喜欢";
            if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
                title = nativeAdData.getTitle();
            }
            titleView.setText(title);
            mClickViewlist.add(titleView);
        }
        // Wires download-status button text, the inner layout resize and the close click; it
        // relies on dialogView and closeView having been found above.
        setViewListener(callActionButton);
        // Hidden until addAdView shows it, immediately or after the configured delay.
        closeView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean setShowLayoutParams() {
        // The root fills its parent; the dialog itself is centered inside it by the params set in
        // initViewBySubtype.
        FrameLayout.LayoutParams dialogLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogLayoutParams.gravity = Gravity.CENTER;
        setLayoutParams(dialogLayoutParams);
        return true;
    }

    @Override
    protected void setMediaViewParams(View adView) {
        FrameLayout.LayoutParams adViewflagLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adViewflagLayoutParams.gravity = Gravity.CENTER;
        // Ratio given as width over height.
        float widthHeightRatio = 1.6f;
        mediaLayout.setRatio(widthHeightRatio);
        LogUtil.i(TAG, "createView has mediaView, ratio=" + widthHeightRatio);
        // The background is added before the ad view because later FrameLayout children draw on
        // top.
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        // A ConstraintLayout is added without new params, so it keeps any layout params it already
        // has; other views are stretched to fill and centered.
        if (adView instanceof ConstraintLayout) {
            mediaLayout.addView(adView);
        } else {
            mediaLayout.addView(adView, adViewflagLayoutParams);
        }
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Added last so the logo sits above the media in the bottom-right corner.
        mediaLayout.addView(logoView, logoLayoutParams);
        setGGLogo(logoView);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        FrameLayout.LayoutParams adImageViewLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adImageViewLayoutParams.gravity = Gravity.CENTER;
        // The original bitmap goes to the foreground ImageView, while a mutable RGB_565 copy
        // serves as the background; only the copy is kept in bgBitmap for closeAd to recycle.
        bgBitmap =  bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        mediaLayout.addView(imageView, adImageViewLayoutParams);
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoLayoutParams);
        setGGLogo(logoView);
    }
    @Override
    protected void addAdView(ADContainer adContainer, String adType) {
        super.addAdView(adContainer, adType);
        // The delay is in milliseconds for postDelayed; zero or a negative value shows the close
        // button at once.
        int xDelay = getXDelay(adParam);
        if (xDelay > 0) {
            // A Handler built with no arguments binds to the current thread's Looper, so this must
            // run on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, xDelay);
        }else{
            closeView.setVisibility(View.VISIBLE);
        }
        View  btnLayout = dialogView.findViewById(R.id.btn_layout);
        AnimatorSet animSet = new AnimatorSet();//组合动画
        // Scales the button area from 1 to 0.8 and back; a repeat count of -1 loops forever, and
        // the set's 1000 ms duration applies to each child, so one pulse takes a second.
        ObjectAnimator scaleAsX1 = ObjectAnimator.ofFloat(btnLayout,"scaleX",1f,0.8f,1f);
        ObjectAnimator scaleAsY1 = ObjectAnimator.ofFloat(btnLayout,"scaleY",1f,0.8f,1f);
        scaleAsX1.setRepeatCount(-1);
        scaleAsY1.setRepeatCount(-1);
        animSet.setDuration(1000);//动画时长
        animSet.play(scaleAsX1).with(scaleAsY1);//两个动画同时开始
        // Kept in the inherited animator field.
        animator = animSet;
        animator.start();
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // The checks let closeAd run more than once without recycling the same bitmap twice;
        // clearing the field drops the reference.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected String adType() {
        return "plaque";
    }
    private void setViewListener(TextView button) {
        // Setting any listener makes the root clickable, so taps on the dimmed area outside the
        // dialog are consumed and do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }});

        // Button text changes only when the ad supplied its own button text: failure restores that
        // text, a finished download shows an install prompt and an installed app an open prompt;
        // progress updates are ignored.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            public void downloadFailed(int progress, String name) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText(twoLinesText(nativeAdData.getButtonText()));
                    }
                }
            }

            public void downloadActive(int progress) {
            }

            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText(twoLinesText("点击安装"));;
                    }
                }
            }

            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (button != null) {
                        button.setText(twoLinesText("点击打开"));
                    }
                }
            }
        });
        // On each layout pass, if the inner constraint layout is narrower or shorter than
        // dialogView, it is given dialogView's width and height, which triggers another pass; once
        // it is at least as large in both, the listener removes itself. For example, dialog
        // 1080x900 and inner 1000x900 gives the inner view 1080x900.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        FrameLayout.LayoutParams dialogLayoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
                        int viewWidth = dialogView.getWidth();
                        int viewHeight = dialogView.getHeight();
                        View cLayout = dialogView.findViewById(R.id.constraintLayout);
                        int cWidth = cLayout.getWidth();
                        int cHeight = cLayout.getHeight();
                        if (cWidth >= viewWidth && cHeight >= viewHeight) {
                            dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            dialogLayoutParams.width = viewWidth;
                            dialogLayoutParams.height = viewHeight;
                            cLayout.setLayoutParams(dialogLayoutParams);
                        }
                    }
                });
        // Routes the close button through closeAd, so the bitmap cleanup there also runs.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }
    private void initViewBySubtype() {
        substyle = adParam.getSubstyle();
        switch (substyle) {
            // Only 16 and 17 have layouts of their own.
            case 17 :
                viewId = R.layout.native_plaque_dialog17;
                break;
            case 16 :
                viewId = R.layout.native_plaque_dialog16;
                break;
            default:
                substyle = 16;
                // Writes the normalized value back, so later readers of adParam see 16 rather than
                // the unsupported value.
                adParam.setValue("subStyle", String.valueOf(substyle));
                viewId = R.layout.native_plaque_dialog16;
                break;
        }
        // WRAP_CONTENT height with center gravity keeps the dialog vertically centered within the
        // full-screen root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 创建布局参数
        params.gravity = Gravity.CENTER;
        addView(LayoutInflater.from(getContext()).inflate(viewId, null),params);
        // ARGB color with alpha 0x80, about half-opaque black, dimming what lies behind the ad.
        setBackgroundColor(0x80000000);
    }
    /**
     * 设置 mediaView 的背景
     * @param layout
     */
    private void setMediaBG(RatioFrameLayout layout, Bitmap bitmap) {
        // Three cases: a given bitmap becomes the background at once; otherwise a URL loads it
        // asynchronously into a placeholder; with neither, a plain translucent color is used. The
        // blur overlay is added in the first two cases.
        if (bitmap != null) {
            ImageView imageView = createBGImageView(getContext(), bitmap);
            layout.addView(imageView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView maskView = new ImageView(getContext());
            maskView.setScaleType(ImageView.ScaleType.FIT_XY);
            maskView.setImageResource(R.drawable.blur);
            layout.addView(maskView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = createBGImageView(getContext(), null);
                layout.addView(imageView, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView maskView = new ImageView(getContext());
                maskView.setScaleType(ImageView.ScaleType.FIT_XY);
                maskView.setImageResource(R.drawable.blur);
                layout.addView(maskView, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // The background and overlay views are already in place, so only the bitmap
                // arrives later; a load after adParam is gone only logs and stops.
                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String imageUrl, Bitmap loadedBitmap) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (loadedBitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            // A success callback with no bitmap is treated like a failure and
                            // falls back to the translucent color.
                            layout.setBackgroundColor(0x80000000);
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        // The loaded bitmap replaces whatever bgBitmap held, so closeAd recycles
                        // this one.
                        bgBitmap = loadedBitmap;
                        imageView.setImageBitmap(loadedBitmap);
                    }
                    @Override
                    public void onLoadFail(String imageUrl, String errorMsg) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg failed: " + errorMsg);
                        layout.setBackgroundColor(0x80000000);
                    }
                });
            }else {
                layout.setBackgroundColor(0x80000000);
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    /**
     * Splits text into two lines only when it is exactly four characters and substyle is 16, e.g.
     * "点击安装" becomes "点击\n安装"; other lengths, substyle 17 and null or empty input come back
     * unchanged.
     */
    private String twoLinesText(String orgin){
        String text = orgin;
        if(!TextUtils.isEmpty(orgin) && orgin.length() == 4 && substyle == 16){
            text = orgin.substring(0, 2) + '\n' + orgin.substring(2);
        }
        return text;
    }
}

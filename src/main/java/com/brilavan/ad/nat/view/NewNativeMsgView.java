/*
 * Shows a native ad as an overlay message card whose layout is picked from a substyle in the ad
 * parameters. createView inflates that layout, fills in the title, description, icon and button,
 * registers the clickable views and binder ids, and hides the close button. setShowLayoutParams
 * then places and sizes the card from the width/x/y parameters, scales widgets for the substyle
 * and writes the final geometry back to the parameters. It relies on the screen size, substyle and
 * views that createView sets up, so it must run after createView. Media arrives through
 * setMediaViewParams or setImageViewParams, each putting a blurred background under the content;
 * addAdView reveals the close button, and closeAd frees the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

public class NewNativeMsgView extends BaseNativeView {
    private static final String TAG = "NewNativeMsgView";
    private ViewGroup dialogView;
    private RatioFrameLayout mediaLayout;
    private TextView textView;
    private TextView buttonView;
    private ImageView iconView;
    private ImageView closeView;
    private TextView titleView;
    private LinearLayout logoView;
    private ADContainer adContainer;
    /**
     * Card placement in pixels, relative to this view's parent; setShowLayoutParams computes it
     * and copies it back into adParam.
     */
    private int showH, showW, showX, showY;
    /**
     * Display size in pixels, captured in createView and used to clamp the card so it fits on
     * screen.
     */
    private int screenH, screenW;
    private int screenOrientation;
    /**
     * Normalised to 0..6 by initViewBySubstyle; any other incoming value is treated as 0.
     */
    private int substyle;
    /**
     * Layout resource inflated in createView, chosen together with substyle.
     */
    private int viewId;
    private int globalLinstenerTimes;
    private boolean canShow;
    private boolean doShowed;
    /**
     * Background bitmap owned by this view: either a mutable copy made in setImageViewParams or
     * the bitmap loaded in setMediaBG; closeAd recycles it.
     */
    private Bitmap bgBitmap;

    public NewNativeMsgView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void createView() {
        // Must run before the inflate below, because it sets viewId.
        initViewBySubstyle();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(viewId, null);
        closeView = (ImageView) dialogView.findViewById(R.id.close_view);
        mediaLayout = (RatioFrameLayout) dialogView.findViewById(R.id.fl_mediaViewContainer);
        textView = (TextView) dialogView.findViewById(R.id.desc_text);
        buttonView = (TextView) dialogView.findViewById(R.id.dialog_btn);
        iconView = (ImageView) dialogView.findViewById(R.id.img_icon);
        titleView = (TextView) dialogView.findViewById(R.id.title_text);
        logoView = (LinearLayout) dialogView.findViewById(R.id.logo_view);
        View dialogFrame = dialogView.findViewById(R.id.dialog_layout);

        // Ids registered on the binder tell the ad SDK which views show the media, flag, icon,
        // title, description and call to action; optional views are only registered when the
        // chosen layout contains them.
        builder = new ViewBinder.Builder(dialogView).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
        if (iconView != null) {
            builder.iconImageId(iconView.getId());
        }
        // Media ratio is computed for portrait whatever the device orientation; substyle 1 later
        // overrides the ratio itself.
        mediaLayout.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        mClickViewlist.add(dialogFrame);
        mClickViewlist.add(mediaLayout);

        // Icon loads asynchronously; the callback drops the result when adParam has become null,
        // and a failed load leaves the layout's default icon.
        if (iconView != null && !TextUtils.isEmpty(nativeAdData.getIconUrl())) {
            loadImage(nativeAdData.getIconUrl(), new NewPictureLoader.PictureBitmapListener() {

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    if (adParam == null) {
                        LogUtil.e("ad-manager", "loadImage error adParam is null");
                        return;
                    }
                    iconBitmap = bitmap;
                    iconView.setImageBitmap(iconBitmap);
                }

                @Override
                public void onLoadFail(String url, String failReason) {

                }

            });
        }

        // Each text falls back to a fixed default when the ad supplies none, so the description
        // below falls back to the title, which is never empty.
        String title = !TextUtils.isEmpty(nativeAdData.getTitle()) ? nativeAdData.getTitle() : "猜你喜欢";
        String text = !TextUtils.isEmpty(nativeAdData.getDesc()) ? nativeAdData.getDesc() : "";
        String buttonText = !TextUtils.isEmpty(nativeAdData.getButtonText()) ? nativeAdData.getButtonText() : "点击查看";

        if (titleView != null) {
            titleView.setText(title);
            builder.titleId(titleView.getId());
        }
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(text)) {
                text = title;
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
                builder.descId(textView.getId());
            }
        }

        // Button is clickable for the ad and also gets the download listener in setListener.
        if (buttonView != null) {
            mClickViewlist.add(buttonView);
            buttonView.setText(buttonText);
            builder.callToActionId(R.id.dialog_btn);
        }

        // Close stays hidden until addAdView reveals it, possibly after a delay, so the user
        // cannot dismiss the ad straight away.
        closeView.setVisibility(View.INVISIBLE);
        setListener();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        addView(dialogView, layoutParams);
    }

    @Override
    protected boolean setShowLayoutParams() {
        try {
            LogUtil.i(TAG, "showAd id=" + adParam.getId());
            showW = Integer.parseInt(adParam.getValue("width"));
            showX = Integer.parseInt(adParam.getValue("x"));
            showY = Integer.parseInt(adParam.getValue("y"));
            // The card is square (showH = showW), so its bottom is showY + showW. Example: screen
            // 1080x1920, width=900, y=1200 gives 2100 > 1920, so showW becomes 720 and the card is
            // recentred with showX = (1080-720)/2 = 180; the requested x is discarded.
            if (showW + showY > screenH && showY <= screenH) {
                showW = screenH - showY;
                showX = (screenW - showW) / 2;
            } else if (showY > screenH) {
                adParam.openFail("-19", "y值大于屏幕高", "", "");
                // Marking resources not ready keeps the ad from being shown with an off-screen
                // card.
                adResourcesReady = false;
                return false;
            }
            showH = showW;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(showW, showH);
            layoutParams.topMargin = showY;
            layoutParams.leftMargin = showX;
            // Substyles 4 to 6 size the button and derive all text sizes from the button height;
            // the rest use the else branch.
            if (substyle > 3 && substyle < 7) {
                ViewGroup.LayoutParams buttonLayoutParams = buttonView.getLayoutParams();
                int buttonWidth = buttonLayoutParams.width;
                int buttonHeight = buttonLayoutParams.height;
                switch (substyle) {
                    case 4:
                        // Example: showW=700 gives a 300px wide button, 300*4/9 = 133px high.
                        buttonWidth = showW * 3 / 7;
                        buttonHeight = buttonWidth * 4 / 9;
                        break;
                    case 5:
                        // Substyle 5 keeps the layout's button width and only limits the height to
                        // a sixth of the card.
                        buttonHeight = showH / 6;
                        break;
                    case 6:
                        try {
                            // The cast only works when the media container sits in a
                            // RelativeLayout; otherwise the exception is logged and the margin is
                            // left as it is.
                            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
                            relativeLayout.topMargin = showH / 20;
                            mediaLayout.setLayoutParams(relativeLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        buttonWidth = showW * 3 / 7;
                        buttonHeight = buttonWidth * 4 / 9;
                        break;
                    default:
                        break;
                }
                // The layout's height is only ever lowered, never raised, to the computed height.
                if (buttonLayoutParams.height > buttonHeight) {
                    buttonLayoutParams.height = buttonHeight;
                }
                buttonLayoutParams.width = buttonWidth;
                // Text size is two fifths of the button height converted to dp; the button text is
                // capped at 18 while the description uses the uncapped value and the title 5 more.
                float tmp = DipUtils.px2dip(getContext(), buttonLayoutParams.height * 2 / 5);
                buttonView.setTextSize(tmp > 18 ? 18 : tmp);
                buttonView.setLayoutParams(buttonLayoutParams);
                textView.setTextSize(tmp);
                TextView msgTitleView = (TextView) dialogView.findViewById(R.id.title_text);
                if (msgTitleView != null) {
                    msgTitleView.setTextSize(tmp + 5);
                }
            } else {
                switch (substyle) {
                    // Substyle 1 ignores the requested geometry and fills the whole screen,
                    // reporting 0,0 and the screen size back to adParam.
                    case 1:
                        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.topMargin = 0;
                        layoutParams.leftMargin = 0;
                        showW = screenW;
                        showH = screenH;
                        showX = 0;
                        showY = 0;
                        mediaLayout.setRatio(16 / 9f);
                        break;
                    case 2:
                        // Substyle 2 keeps the square card from the clamped width with no widget
                        // scaling.
                        break;
                    case 3:
                        // 高度取宽度的 3/4
                        layoutParams.height = showH = layoutParams.width * 3 / 4;
                        if (titleView != null) {
                            // Sizes scale against a 720px wide card: at showW=720 the title is
                            // 40px, the text 33px, and the button 360x132px with its text at 0.4
                            // of the button height in dp.
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (showW * 40 / 720));
                        }
                        if (textView != null) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (showW * 33 / 720));
                        }
                        if (buttonView != null) {
                            ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                            params.width = showW / 2;
                            params.height = showW * 110 / 598;
                            buttonView.setTextSize(DipUtils.px2dip(getContext(), showW * 110 / 598f) * 4 / 10);
                            buttonView.setLayoutParams(params);
                        }
                        ImageView gifBorderView = (ImageView) dialogView.findViewById(R.id.gif_image);
                        // Animated border drawn by Glide into the layout's gif view; this assumes
                        // the substyle 3 layout contains that view.
                        Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifBorderView);
                        break;

                    default:
                        // Reached only for substyle 0, including unknown values mapped to 0 by
                        // initViewBySubstyle; at showW=720 the title is 30px and the icon 54px
                        // square.
                        if (titleView != null) {
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (showW * 30 / 720));
                        }
                        if (textView != null) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (showW * 33 / 720));
                        }
                        if (iconView != null) {
                            ViewGroup.LayoutParams params = iconView.getLayoutParams();
                            params.width = (showW * 18 * 3 / 720);
                            params.height = (params.width);
                            iconView.setLayoutParams(params);
                        }
                        if (buttonView != null) {
                            ViewGroup.LayoutParams params = buttonView.getLayoutParams();
                            params.width = showW / 2;
                            params.height = showW * 110 / 598;
                            buttonView.setTextSize(DipUtils.px2dip(getContext(), showW * 110 / 598f) * 4 / 10);
                            buttonView.setLayoutParams(params);
                        }
                        ImageView gifView = (ImageView) dialogView.findViewById(R.id.gif_image);
                        Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifView);
                        break;
                }
            }
            // The final geometry is written back so later readers of adParam see the clamped or
            // full-screen values, not the requested ones.
            setLayoutParams(layoutParams);
            adParam.setValue("width", showW + "");
            adParam.setValue("height", showH + "");
            adParam.setValue("x", showX + "");
            adParam.setValue("y", showY + "");
            return true;
        } catch (Exception e) {
            adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e(TAG, "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }

    @Override
    protected void setMediaViewParams(View v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        mediaLayout.addView(v, params);
        setGGLogo(logoView);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);

        int bt_w = bitmap.getWidth();
        int bt_h = bitmap.getHeight();
        FrameLayout.LayoutParams lp;
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Images smaller than 150px in either dimension keep their own pixel size instead of being
        // stretched to fill the container.
        if (bt_w < 150 || bt_h < 150) {
            lp.width = bt_w;
            lp.height = bt_h;
        }
        LogUtil.i(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());
        // The mutable RGB_565 copy becomes bgBitmap, so closeAd recycles the copy and not the
        // bitmap shown in the foreground.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        mediaLayout.addView(imageView, lp);
        setGGLogo(logoView);
    }

    @Override
    protected void addAdView(ADContainer adContainer, String adType) {
        super.addAdView(adContainer, adType);
        int delay = getXDelay(adParam);
        if (delay > 0) {
            // A Handler made without a Looper binds to the calling thread, so this must run on a
            // thread with a Looper, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(VISIBLE);
                }
            }, delay);
        } else {
            closeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void closeAd() {
        LogUtil.e(TAG, "closeAd id=" + adParam.getId());
        super.closeAd();
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    private void setListener() {
        // Gives the whole card a click listener so taps that miss the ad views do not pass through
        // to what lies beneath.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the ad background
            }

        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        if (buttonView != null) {
            // Only the button gets the download listener; the frame and media react only through
            // the click list built in createView.
            setDownloadListener(buttonView);
        }
    }

    private void initViewBySubstyle() {
        // Substyle and layout are chosen together, so each layout id always matches a substyle
        // value that setShowLayoutParams handles.
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 0:
                viewId = R.layout.native_msg_dialog0;
                break;
            case 1:
                viewId = R.layout.native_msg_dialog1;
                break;
            case 2:
                viewId = R.layout.native_msg_dialog2;
                break;
            case 3:
                viewId = R.layout.native_msg_dialog3;
                break;
            case 4:
                viewId = R.layout.native_msg_dialog4;
                break;
            case 5:
                viewId = R.layout.native_msg_dialog5;
                break;
            case 6:
                viewId = R.layout.native_msg_dialog6;
                break;

            default:
                viewId = R.layout.native_msg_dialog0;
                substyle = 0;
                break;
        }
    }

    /**
     * Layers a centre-cropped background and a blur overlay into the media container. With no
     * bitmap it loads the image URL into the background view, and with no URL, or when loading
     * fails or yields null, it uses a translucent black colour.
     */
    private void setMediaBG(final RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            final ImageView bgImageView = createBGImageView(getContext(), bitmap);
            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaContainer.addView(bgImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView bgBlur = new ImageView(getContext());
            bgBlur.setScaleType(ImageView.ScaleType.FIT_XY);
            bgBlur.setImageResource(R.drawable.blur);
            mediaContainer.addView(bgBlur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            FrameLayout.LayoutParams layoutParams = null;
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // The view is added empty now so the layering order is fixed before the image
                // arrives; the callback fills it in later.
                final ImageView bgImageView = createBGImageView(getContext(), null);
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mediaContainer.addView(bgImageView, layoutParams);
                ImageView bgBlur = new ImageView(getContext());
                bgBlur.setScaleType(ImageView.ScaleType.FIT_XY);
                bgBlur.setImageResource(R.drawable.blur);
                mediaContainer.addView(bgBlur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener() {

                    @Override
                    public void onLoadSuccess(String url, Bitmap bgBitmap) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bgBitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i(TAG, "load bgimg Success");
                            // Stored on the outer field so closeAd recycles this loaded bitmap.
                            NewNativeMsgView.this.bgBitmap = bgBitmap;
                            bgImageView.setImageBitmap(NewNativeMsgView.this.bgBitmap);
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String failReason) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg failed: " + failReason);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    @Override
    protected String adType() {
        // Type key that identifies this view's ad format to the base class.
        return "msg";
    }

}

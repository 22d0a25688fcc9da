/*
 * Builds a native interstitial ad as a dimmed full-screen container holding a dialog whose layout
 * is chosen by the substyle in adParam. createView must run first: it sets substyle, inflates
 * dialogView, binds title, description, button and close views, registers click targets and
 * ViewBinder ids, and measures the display to set screenOrientation. The media hooks
 * setMediaViewParams and setImageViewParams then fill mediaLayout with a background image, an
 * overlay, the ad content and a logo container, using the substyle, orientation and mediaLayout
 * set earlier. addAdView reveals the close area, which setCloseViewLayout left invisible, and
 * starts either a slide-in or a pulsing button animation.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;

/**
 * 原生插屏广告视图，按 substyle 选择对应布局
 */

public class NewNativePlaqueView extends BaseNativeView {

    private static final String TAG = "NewNativePlaqueView";

    //对话框
    private View dialogView;
    private TextView descView;
    private TextView titleView;
    private LinearLayout logoView;
    private RatioFrameLayout mediaLayout;
    private TextView buttonView;
    private FrameLayout closeLayout;
    private View closeView;
    private View dialogLayout;
    private int viewId;
    /**
     * Layout variant read from adParam in initViewBySubtype; values outside the mapped cases are
     * rewritten to 3, and many branches below test it.
     */
    private int substyle;
    private int screenW;
    private int screenH;
    /**
     * Top offset in pixels taken from the "y" ad parameter; setShowLayoutParams applies it only
     * when it is positive.
     */
    private int layoutY;
    /**
     * Holds the ActivityInfo portrait or landscape constant chosen in setScreanOrientation from
     * the display's pixel size; createView and setMediaBG branch on it.
     */
    private int screenOrientation;
    /**
     * Counts passes of the landscape pre-draw listener; the listener removes itself once the count
     * exceeds 1, so its body runs three times (counts 0, 1 and 2).
     */
    private int globalLinstenerTimes;


    public NewNativePlaqueView(Context context, NativeAdData adData) {
        super(context, adData);

    }

    @Override
    protected String adType() {
        return "plaque";
    }

    @Override
    protected void createView() {
        // Has to come first because it sets substyle and inflates dialogView, which every lookup
        // and branch below reads.
        initViewBySubtype();
        // Ids for the binder; title, description and call-to-action ids are set again further down
        // only when those views exist.
        builder = new ViewBinder.Builder(dialogView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);

        titleView = dialogView.findViewById(R.id.title_text);
        closeView = dialogView.findViewById(R.id.close_view);
        closeLayout = dialogView.findViewById(R.id.close_layout);
        mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
        descView = dialogView.findViewById(R.id.desc_text);
        buttonView = dialogView.findViewById(R.id.dialog_btn);
        // Some layouts have a DYButtonView instead of a plain dialog_btn; its inner TextView takes
        // the dialog_btn id, so the binder id and the click registration are the same for both
        // kinds of layout.
        if(buttonView == null) {
            DYButtonView buttonViewGroup = dialogView.findViewById(R.id.dialog_dy_btn);
            buttonView = buttonViewGroup.getButtonView();
            buttonView.setId(R.id.dialog_btn);
            buttonViewGroup.setButtonColor(Color.parseColor("#0099FF"));
            buttonViewGroup.setRipplesColor(Color.parseColor("#800099FF"));
        }
        // The logo container is built in code with the logo_view id that adFlagViewId refers to;
        // it is placed inside mediaLayout later by the media or image hook.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);

        View titleLayout = dialogView.findViewById(R.id.p_titleveiw);
        dialogLayout = dialogView.findViewById(R.id.dialog_layout);

        // The dialog body and the media area always count as ad clicks; the title bar and the
        // button are added below when present.
        mClickViewlist.add(dialogLayout);

        mClickViewlist.add(mediaLayout);

        if(titleLayout != null){
            // Substyles 10, 12 and 14 share layouts with 9, 11 and 13; they differ by hiding the
            // title bar and clearing dialogLayout's top margin, which requires dialogLayout to sit
            // in a RelativeLayout.
            if((substyle == 10 || substyle == 12 || substyle == 14)){
                titleLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams dialogLayoutRl = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                dialogLayoutRl.topMargin = 0;
                dialogLayout.setLayoutParams(dialogLayoutRl);
            }else{
                mClickViewlist.add(titleLayout);
            }
        }

        // Only substyle 15 shows an icon, and only when the ad has an icon URL; the loaded bitmap
        // is kept in the inherited iconBitmap field as well as shown.
        if(substyle == 15){
            final ImageView iconView;
            String iconUrl = nativeAdData.getIconUrl();
            if(!TextUtils.isEmpty(iconUrl)){
                iconView = dialogView.findViewById(R.id.img_icon);
                iconView.setVisibility(VISIBLE);
                builder.iconImageId(R.id.img_icon);
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), iconUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if(null != iconView){
                            iconBitmap = bitmap;
                            iconView.setImageBitmap(iconBitmap);
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String errorMsg) {
                    }
                });
            }
        }

        // Description defaults to empty, the title to a fixed fallback phrase and the button to a
        // fixed fallback label when the ad leaves them empty.
        String descStr="";
        if(!TextUtils.isEmpty(nativeAdData.getDesc())){
            descStr = nativeAdData.getDesc();
        }
        String titleStr="";
        if(!TextUtils.isEmpty(nativeAdData.getTitle())){
            titleStr = nativeAdData.getTitle();
        }else{
            titleStr = "猜你喜欢";
        }
        String buttonStr="点击查看";
        if(!TextUtils.isEmpty(nativeAdData.getButtonText())){
            buttonStr = nativeAdData.getButtonText();
        }

        if(this.titleView != null){
            if(!TextUtils.isEmpty(titleStr)){
                this.titleView.setText(titleStr);
            }
            builder.titleId(R.id.title_text);
        }

        if(!TextUtils.isEmpty(descStr) || !TextUtils.isEmpty(titleStr)){
            String textStr = "";
            // Substyles 3 and 6 join title and description with two spaces, so title "A" and
            // description "B" give "A  B". Substyles 19 to 23 also use layout 3 but keep their own
            // number, so they take the other branch: the description, or the title when the
            // description is empty.
            if(substyle == 3 || substyle == 6){
                textStr = titleStr + "  " + descStr;
            }else{
                textStr = descStr;
                if(TextUtils.isEmpty(descStr)){
                    textStr = titleStr;
                }
            }
            if(this.descView != null){
                this.descView.setVisibility(VISIBLE);
                this.descView.setText(textStr);
                builder.descId(R.id.desc_text);
            }
        }

        if(buttonView != null){
            mClickViewlist.add(buttonView);
            buttonView.setText(buttonStr);
            builder.callToActionId(buttonView.getId());
        }

        // Depends on closeView and buttonView having been found above.
        setViewListener();

        // Sizes the close button per substyle and leaves the close area invisible until addAdView
        // shows it.
        setCloseViewLayout();

        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Sets screenW, screenH and screenOrientation and, in landscape, turns wrapParams into
        // wrap-width by full-height; the branch below reads screenOrientation, so it must come
        // after this call.
        setScreanOrientation(mediaLayout, wrapParams);
        // Substyle 15 fills the full height under the status bar; every other substyle is centred
        // in the container.
        if(substyle == 15){
            wrapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wrapParams.topMargin = NotchUtil.getStatusBarHeight(getContext());
        }else{
            wrapParams.gravity = Gravity.CENTER;
            if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                // Any exception here, such as a missing platform name, leaves the side margins at
                // zero.
                try{
                    // For the four listed platform names, a portrait dialog gets 10dp margins on
                    // both sides.
                    String platform = adParam.getPlatformName().toLowerCase();
                    if(TextUtils.equals(platform, "huawei")
                            || TextUtils.equals(platform, "oppo")
                            || TextUtils.equals(platform, "vivo")
                            || TextUtils.equals(platform, "mi")){
                        wrapParams.rightMargin = wrapParams.leftMargin = DipUtils.dip2px(getContext(), 10);
                    }
                }catch (Exception ignored){}
            }
        }
        addView(dialogView, wrapParams);
    }

    @Override
    public void onClick() {
        // After the base click handling, substyles 19 to 21 set the close button back to 25dp
        // square; setCloseViewLayout had made it 11dp, 15dp or 20dp. Errors are ignored.
        super.onClick();
        try {
            if (substyle == 19 || substyle == 20 || substyle == 21) {
                int closeSize = DipUtils.dip2px(getContext(), 25);
                ViewGroup.LayoutParams closeParams = closeView.getLayoutParams();
                closeParams.width = closeSize;
                closeParams.height = closeSize;
                closeView.setLayoutParams(closeParams);
                LogUtil.i(TAG, "关闭按钮点击范围还原25dp");
            }
        }catch (Exception ignored){}
    }

    @Override
    protected boolean setShowLayoutParams() {
        // A non-numeric "y" value makes parseInt throw out of this method.
        if(!TextUtils.isEmpty(adParam.getValue("y"))){
            layoutY = Integer.parseInt(adParam.getValue("y"));
        }
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        wrapParams.gravity = Gravity.CENTER;
        // Only when the dialog is the sole child and y is positive is it moved from the centre to
        // horizontal centring with a top margin of y pixels. The method reports true in every
        // case.
        if(getChildCount() == 1 && layoutY > 0){
            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)getChildAt(0).getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = layoutY;
        }
        setLayoutParams(wrapParams);
        return true;
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        // Ad media views always get a fixed 1.6 ratio whatever their content.
        float ratio = 1.6f;
        mediaLayout.setRatio(ratio);
        LogUtil.i(TAG, "createView has mediaView, ratio=" + ratio);
        // The background is added before the media view, and FrameLayout draws later children on
        // top, so the media view covers it.
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        mediaLayout.addView(mediaView, params);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // Added last, so the logo sits above the media at the bottom-right corner.
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);

        if(substyle == 15){
            setDialog15TopLayoutParams(mediaLayout);
        }
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView bigIamgeView = new ImageView(getContext());
        bigIamgeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigIamgeView.setImageBitmap(bitmap);
        bigIamgeView.setId(R.id.img_big);
        // Square images under 150px keep their natural pixel size, so a 100x100 image is shown at
        // 100x100 instead of stretched to fill.
        FrameLayout.LayoutParams params = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;

        if(w == h && (w < 150f || h < 150f)){
            params.width = w;
            params.height = h;
        }

        // Substyles 9 to 26 keep the layout's ratio, and 15 also gets 2dp horizontal and 4dp
        // vertical padding on a framed background. Lower substyles take the bitmap's own ratio, so
        // a 1200x628 image gives about 1.91.
        if(substyle >= 9 && substyle <= 26){
            if(substyle == 15){

                int paddingV = DipUtils.dip2px(getContext(), 4f);
                int paddingH = DipUtils.dip2px(getContext(), 2f);
                bigIamgeView.setPadding(paddingH, paddingV, paddingH, paddingV);
                bigIamgeView.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        }else{
            mediaLayout.setRatio((float)w/h);
        }

        LogUtil.i(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());
        // Except for substyle 15, an RGB_565 mutable copy of the bitmap replaces the ad's big
        // bitmap and serves as the background, while the foreground ImageView keeps the original.
        if(substyle != 15){
            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            nativeAdData.setBigBitmap(copyBitmap);
            setMediaBG(mediaLayout, copyBitmap);
        }
        // Order matters for drawing: background and overlay first, then the image, then the logo
        // on top.
        mediaLayout.addView(bigIamgeView, params);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    @Override
    protected void addAdView(final ADContainer nativeContainer, String adType) {
        // getXDelay gives the delay in milliseconds before the close area appears; zero or less
        // shows it at once.
        super.addAdView(nativeContainer, adType);
        int closeViewDelayTime = getXDelay(adParam);
        if(closeViewDelayTime > 0){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(closeLayout != null){
                        closeLayout.setVisibility(VISIBLE);
                    }
                }
            }, closeViewDelayTime);
        }else{
            if(closeLayout != null){
                closeLayout.setVisibility(VISIBLE);
            }
        }

        // Substyle 15 slides the dialog body up from the full display height to its place over
        // 500ms. Other substyles pulse the button to 80% scale and back every second without end.
        // Both are kept in the inherited animator field.
        if(substyle == 15){
            View dialogLayout = dialogView.findViewById(R.id.dialog_layout);
            animator = ObjectAnimator.ofFloat(
                    dialogLayout,
                    "translationY", screenH, 0
            );
            animator.setDuration(500);
            animator.start();
        }else{
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(buttonView, "scaleX", 1, 0.8f, 1);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(buttonView, "scaleY", 1, 0.8f, 1);
            oa1.setRepeatCount(ValueAnimator.INFINITE);
            oa2.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(oa1).with(oa2);
            animator = animatorSet;
            animator.start();
        }
    }

    /**
     * 设置广告里的关闭按钮样式
     */
    private void setCloseViewLayout(){
        // Close button sizes by substyle: 19 gets 11dp, 20, 23 and 25 get 15dp, 21 and 26 get
        // 20dp, and 22 and 24 get 10dp; any other substyle keeps the size from its layout.
        int size = 0;
        int defultSize = DipUtils.dip2px(getContext(), 15);
        if (substyle == 19){
            defultSize = DipUtils.dip2px(getContext(), 11);
            size = defultSize;
            LogUtil.i(TAG, "19样式关闭按钮点击范围11dp");
        }else if(substyle == 20 || substyle == 23 || substyle == 25){
            size = defultSize;
            LogUtil.i(TAG, "20、23和25样式关闭按钮点击范围15dp");
        }else if(substyle == 21 || substyle == 26){
            size = DipUtils.dip2px(getContext(), 20);
            LogUtil.i(TAG, "21和26样式关闭按钮点击范围20dp");
        }else if(substyle == 22 || substyle == 24){
            size = DipUtils.dip2px(getContext(), 10);
            LogUtil.i(TAG, "22和24样式关闭按钮点击范围10dp");
        }else{
            LogUtil.i(TAG, "关闭按钮点击范围按样式布局大小");
        }


        if(size > 0){
            try {
                ViewGroup.LayoutParams closeParams = closeView.getLayoutParams();
                closeParams.width = size;
                closeParams.height = size;
                closeView.setLayoutParams(closeParams);
                String platform = adParam.getPlatformName().toLowerCase();
                // For one listed platform name the close area is aligned right, which requires its
                // parent to be a LinearLayout; exceptions are only printed.
                if(!TextUtils.isEmpty(platform) && "vivo".equals(platform) && closeLayout != null){
                    ((LinearLayout.LayoutParams)closeLayout.getLayoutParams()).gravity = Gravity.RIGHT;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // INVISIBLE rather than GONE, so the close area keeps its space and the layout does not
        // shift when addAdView reveals it.
        if(closeLayout != null){
            closeLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * The close button closes the ad, and the call-to-action gets the base download listener.
     */
    private void setViewListener(){
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewNativePlaqueView.this.closeAd();
            }
        });

        setDownloadListener(buttonView);
        // The empty listener still makes the whole container clickable, so taps on the dim
        // backdrop are consumed instead of reaching views underneath, and they do not close the
        // ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 设置屏幕方向
     */
    private void setScreanOrientation(final RatioFrameLayout mediaLayout, FrameLayout.LayoutParams wrapParams){
        // Orientation is inferred from the display's pixel dimensions: wider than tall means
        // landscape.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenW = outMetrics.widthPixels;
        screenH = outMetrics.heightPixels;
        if(screenW > screenH){
            LogUtil.i(TAG, "横屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // In landscape the media area takes the full dialog height, and its width is settled
            // by the pre-draw listener below.
            ViewGroup.LayoutParams params = mediaLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(params);
        }else{
            LogUtil.i(TAG, "竖屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mediaLayout.setScreenOrientation(screenOrientation);
        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            wrapParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            LogUtil.i(TAG, "mediaLayout.getViewTreeObserver");
            globalLinstenerTimes = 0;
            // Substyles 2 and 5 also have an inner content block that must wrap its width in
            // landscape.
            if(substyle == 2 || substyle == 5){
                View dialogContent = dialogView.findViewById(R.id.dialog_layout_2);
                if(dialogContent != null){
                    ViewGroup.LayoutParams params = dialogContent.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialogContent.setLayoutParams(params);
                }
            }

            // 横屏时根据媒体区域的实际宽度调整对话框宽度
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removal happens at the start of the third pass, but that pass still runs the
                    // adjustment below.
                    if(globalLinstenerTimes > 1){
                        mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    ViewGroup.LayoutParams dialogLayoutRl = dialogLayout.getLayoutParams();
                    int minPadding = 0;
                    int maxPadding = 0;
                    if(dialogLayoutRl != null){
                        minPadding = dialogLayout.getPaddingLeft();
                        maxPadding = dialogLayout.getPaddingRight();
                        int w = 0;
                        if(substyle >= 9 && substyle <= 26){
                            // Dialog width is the media width plus dialogLayout's side padding,
                            // plus 10dp on each side for substyles 9 to 26.
                            w = mediaLayout.getWidth() + minPadding + maxPadding + DipUtils.dip2px(getContext(), 10f)*2;
                        }else{
                            w = mediaLayout.getWidth() + minPadding + maxPadding;
                        }
                        // Minimum dialog width is 90% of the dialog's height; a 1000px tall dialog
                        // needs at least 900px.
                        int layoutMinWidth = dialogView.getHeight() * 9 / 10;

                        ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                        LogUtil.i(TAG, "mediaLayout.getWidth="+w + " -- getHeight="+mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                        LogUtil.i(TAG, "w="+w + " -- layoutMinWidth=" + layoutMinWidth);
                        // If the dialog is narrower, the media width is set from the minimum minus
                        // padding, for example 900 − 20 − 20 = 860 for substyle 5. The ratio is
                        // then reset to that width over the current height.
                        if(w < layoutMinWidth){
                            if(substyle >= 9 && substyle <= 26){
                                layoutParams.width = layoutMinWidth - minPadding - maxPadding - DipUtils.dip2px(getContext(), 10f)*2;
                            }else{
                                layoutParams.width = layoutMinWidth - minPadding - maxPadding;
                            }
                            LogUtil.i(TAG, "mediaLayout.width="+layoutParams.width);
                            mediaLayout.setRatio((float) layoutParams.width/(float) mediaLayout.getHeight());
                            mediaLayout.setLayoutParams(layoutParams);
                            w = layoutMinWidth;
                        }else{
                            // Otherwise, when the drawn width-to-height ratio differs from the
                            // target by more than 1 (target 1.6 but drawn 2.8), the width is
                            // forced to height × ratio, 500px tall giving 800px. Setting the ratio
                            // to 0 then stops this from firing on later passes.
                            float actualRatio = (float)mediaLayout.getWidth()/(float)mediaLayout.getHeight();
                            if(mediaLayout.getRatio() != 0){
                                if(actualRatio > mediaLayout.getRatio() + 1 || actualRatio < mediaLayout.getRatio() - 1){
                                    layoutParams.width = (int)(mediaLayout.getHeight() * mediaLayout.getRatio());
                                    mediaLayout.setRatio(0f);
                                    mediaLayout.setLayoutParams(layoutParams);
                                    if(substyle >= 9 && substyle <= 26){
                                        w = layoutParams.width + minPadding + maxPadding + DipUtils.dip2px(getContext(), 10f)*2;
                                    }else{
                                        w = layoutParams.width + minPadding + maxPadding;
                                    }
                                }
                            }
                        }
                        // The dialog body takes the computed width and the full height.
                        dialogLayoutRl.width = w;
                        dialogLayoutRl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(dialogLayoutRl);
                    }
                    globalLinstenerTimes++;
                    // Returning false cancels this draw, so the new layout params are measured
                    // again before a frame is shown.
                    return false;
                }
            });
        }
    }

    /**
     * Substyles 19 to 23 reuse layout 3 and 24 to 26 reuse layout 1112 but keep their own numbers
     * for close-button sizing. Any unmapped value, including 16 to 18, becomes 3 both here and in
     * adParam's "subStyle" value.
     */
    private void initViewBySubtype(){
        substyle = adParam.getSubstyle();
        switch (substyle){
            case 1:
                viewId = R.layout.native_plaque_dialog1;
                break;
            case 2:
                viewId = R.layout.native_plaque_dialog2;
                break;
            case 3:
                viewId = R.layout.native_plaque_dialog3;
                break;
            case 4:
                viewId = R.layout.native_plaque_dialog4;
                break;
            case 5:
                viewId = R.layout.native_plaque_dialog5;
                break;
            case 6:
                viewId = R.layout.native_plaque_dialog6;
                break;
            case 7:
                viewId = R.layout.native_plaque_dialog7;
                break;
            case 8:
                viewId = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                viewId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                viewId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                viewId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                viewId = R.layout.native_plaque_dialog15;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                viewId = R.layout.native_plaque_dialog3;
                break;
            case 24:
            case 25:
            case 26:
                viewId = R.layout.native_plaque_dialog1112;
                break;
            default:
                viewId = R.layout.native_plaque_dialog3;
                adParam.setValue("subStyle","3");
                substyle = 3;
                break;
        }
        // Inflating with no parent means the root's XML layout parameters are not applied;
        // createView supplies them through addView.
        dialogView = LayoutInflater.from(getContext()).inflate(viewId, null);
        // The whole container becomes a semi-transparent black backdrop behind the dialog.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * A bitmap in hand gives a background copy under a blur overlay in three cases. Portrait with
     * substyle 9 to 26 leaves the ratio alone. Portrait with another substyle applies only when
     * the image is under 1.25 wide-to-tall or under 150px on a side: a 600x600 image forces ratio
     * 1.25 with a centre-cropped background. Landscape always gets the layers. A wide, large
     * portrait image for substyles 1 to 8 gets no background.
     */
    private void setMediaBG(final RatioFrameLayout mediaLayout, Bitmap bitmap){
        if(bitmap != null){
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float ratio = 1.25f;
            if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && substyle >= 9 && substyle <= 26){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                ImageView img = createBGImageView(getContext(), bitmap);
                mediaLayout.addView(img, params);
                ImageView blur = new ImageView(getContext());
                blur.setScaleType(ImageView.ScaleType.FIT_XY);
                blur.setImageResource(R.drawable.blur);
                mediaLayout.addView(blur, params);
            }else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (((w / h) < ratio) || w < 150f || h < 150f)){
                FrameLayout.LayoutParams image_params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                LogUtil.i(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio="+ratio);
                mediaLayout.setRatio(ratio);
                ImageView img = createBGImageView(getContext(), bitmap);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaLayout.addView(img, image_params);
                ImageView blur = new ImageView(getContext());
                blur.setScaleType(ImageView.ScaleType.FIT_XY);
                blur.setImageResource(R.drawable.blur);
                mediaLayout.addView(blur, image_params);
            }else if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                FrameLayout.LayoutParams image_params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                ImageView img = createBGImageView(getContext(), bitmap);
                mediaLayout.addView(img, image_params);
                ImageView blur = new ImageView(getContext());
                blur.setScaleType(ImageView.ScaleType.FIT_XY);
                blur.setImageResource(R.drawable.blur);
                mediaLayout.addView(blur, image_params);
            }
        }else {
            // With no bitmap, the background and overlay are added empty right away and filled
            // when the image URL loads. A null result or a failed load, like a missing URL, leaves
            // the media area with the dim backdrop colour instead.
            final String url = this.getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView img = createBGImageView(getContext(), null);

                FrameLayout.LayoutParams image_params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                mediaLayout.addView(img, image_params);
                ImageView blur = new ImageView(getContext());
                blur.setScaleType(ImageView.ScaleType.FIT_XY);
                blur.setImageResource(R.drawable.blur);
                mediaLayout.addView(blur, image_params);

                this.loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String imageUrl, Bitmap bitmap) {
                        if (NewNativePlaqueView.this.adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                        } else {
                            if (bitmap == null) {
                                LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            } else {
                                LogUtil.i(TAG, "load bgimg Success");
                                // The loaded image also becomes the ad's big bitmap, so later
                                // readers of nativeAdData see it.
                                nativeAdData.setBigBitmap(bitmap);
                                img.setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(String imageUrl, String message) {
                        if (NewNativePlaqueView.this.adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                        } else {
                            LogUtil.i(TAG, "load bgimg failed: " + message);
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        }
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    /**
     * For substyle 15, moves the media 44dp further down than its layout margin, makes top_layout
     * wrap its content with no weight, and lets bottom_layout fill the rest. The casts require
     * RelativeLayout and LinearLayout parents in that layout.
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaLayout){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mediaLayout.getLayoutParams();
        layoutParams.topMargin = DipUtils.dip2px(getContext(), 44) + layoutParams.topMargin;
        mediaLayout.setLayoutParams(layoutParams);

        RelativeLayout topLayout = dialogView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
        topParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        topParams.weight = 0;
        topLayout.setLayoutParams(topParams);

        RelativeLayout bottomLayout = dialogView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
        bottomParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(bottomParams);
    }

}

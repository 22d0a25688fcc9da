/*
 * Shows a banner ad with an animated GIF background whose size depends on the requested substyle.
 * createView inflates the layout, binds the media container and logo, starts the background
 * animation and wires the close button. setShowLayoutParams then sizes this view at six times its
 * height and widens the shared "banner" container when needed. closeAd restores that container's
 * width before the base class closes the ad, so the two methods share parentWidth.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

//横幅banner风格 gif背景
public class NativeGifBannerView extends BaseNativeView{
    private static final String TAG = "NativeGifBannerView";

    /**
     * Inflated root; it is a click target together with the media container.
     */
    private View bannerView;
    private ImageView closeView;
    private RatioFrameLayout mMediaViewContainer;
    private ImageView gifBorderView;
    /**
     * Width of the "banner" container before it was widened; it stays 0 unless setShowLayoutParams
     * widened the container.
     */
    private int parentWidth;

    public NativeGifBannerView(Context context, NativeAdData nativeAdData) {
        super(context,nativeAdData);
    }


    @Override
    protected void createView() {
        // The layout is inflated with a null parent, so its root layout attributes are dropped and
        // addView supplies default params.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(bannerView);
        mMediaViewContainer = bannerView.findViewById(R.id.fl_mediaViewContainer);
        closeView = bannerView.findViewById(R.id.close_view);
        LinearLayout logoView = (LinearLayout) bannerView.findViewById(R.id.logo_view);
        gifBorderView = bannerView.findViewById(R.id.banner_bg);
        builder= new ViewBinder.Builder(bannerView)
                .mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
        mMediaViewContainer.setRatio(1.6f);
        mMediaViewContainer.setScreenOrientation(0);
        //Glide加载gif背景
        Glide.with(getContext()).load(R.drawable.native_msg_gif_bg).into(gifBorderView);
        setGGLogo(logoView);

        mClickViewlist.add(bannerView);
        mClickViewlist.add(mMediaViewContainer);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });


    }

    @Override
    protected boolean setShowLayoutParams() {
        // Substyle 8 gives a 100dp height with the close button at a fifth of it, and substyle 7
        // gives 80dp with a quarter. Any other value keeps 50dp and the close button's inflated
        // height. Both resized cases give a 20dp close button.
        int substyle = adParam.getSubstyle();
        int height = DipUtils.dip2px(getContext(), 50);
        ViewGroup.LayoutParams param = closeView.getLayoutParams();
        //广告背景图的高度  substyle=7为小  substyle=8为大
        if (substyle == 8) {
            height = DipUtils.dip2px(getContext(), 100);
            //调整关闭按钮的高度
            param.height = (height / 5);
            closeView.setLayoutParams(param);

        } else if (substyle == 7) {
            height = DipUtils.dip2px(getContext(), 80);
            //调整关闭按钮的高度
            param.height = (height / 4);
            closeView.setLayoutParams(param);
        }
        //广告控件的宽度
        int width = height*6;
        //设置广告自身的长高
        FrameLayout.LayoutParams params_layout = new FrameLayout.LayoutParams(width, height);
        params_layout.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params_layout);


        // The background image is forced to the same width and height as this view.
        ViewGroup.LayoutParams params = gifBorderView.getLayoutParams();
        //设置背景图的宽度
        params.width= width;
        //设置背景图的高度
        params.height = height;
        gifBorderView.setLayoutParams(params);

        //横幅父布局根据广告背景图的宽度而动态调整
        ViewGroup viewGroup = SDKManager.getInstance().getLayout("banner");
        if (viewGroup != null) {
            ViewGroup.LayoutParams params_temp = viewGroup.getLayoutParams();
            // The container is only ever widened. MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so a container using either always gets the fixed width, and that
            // constant is what gets saved.
            if (width > params_temp.width) {
                //保存父布局原来的宽度
                parentWidth = params_temp.width;
                //设置父布局的宽度
                params_temp.width = width;
                viewGroup.setLayoutParams(params_temp);
            }
        }

        return true;
    }


    @Override
    protected void setMediaViewParams(View mediaView_1) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(mediaView_1, params);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        // The bitmap takes its natural width and the container's full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(imageView, params);
    }


    @Override
    public void closeAd(){
        //释放广告，父布局宽度重置
        ViewGroup viewGroup = SDKManager.getInstance().getLayout("banner");
        if (viewGroup != null){
            //恢复父布局原来的宽度
            if (parentWidth != 0){
                ViewGroup.LayoutParams params_temp = viewGroup.getLayoutParams();
                params_temp.width = parentWidth;
                viewGroup.setLayoutParams(params_temp);
            }
        }
        super.closeAd();

    }


    @Override
    protected String adType() {
        return "banner";
    }
}

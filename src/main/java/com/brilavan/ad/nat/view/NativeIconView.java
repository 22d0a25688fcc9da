/*
 * Shows a small ad at a caller-given position, with an animated border and a close button.
 * createView builds the root, media container and logo row but attaches only the root.
 * setShowLayoutParams reads x, y, width and height from adParam, stacks media, logo, GIF border
 * and close button in the root, then places this view by margins. The creative later fills the
 * media container through setMediaViewParams or setImageViewParams.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

import pl.droidsonroids.gif.GifImageView;

//icon布局 动图
public class NativeIconView extends BaseNativeView
{
    private static final String TAG = "NativeIconView";

    private FrameLayout rootLayout;
    private RatioFrameLayout mMediaViewContainer;
    private LinearLayout logoView;

    public NativeIconView(Context context, NativeAdData nativeAdData) {
        super(context,nativeAdData);
    }

    @Override
    protected void createView() {
        rootLayout = new FrameLayout(getContext());
        mMediaViewContainer = new RatioFrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);

        rootLayout.setId(R.id.dialog_layout);
        mMediaViewContainer.setId(R.id.fl_mediaViewContainer);
        logoView.setId(R.id.logo_view);

        // Only the root is added to this view and to the click list; everything else is added in
        // setShowLayoutParams.
        addView(rootLayout);
        mClickViewlist.add(rootLayout);
        builder= new ViewBinder.Builder(rootLayout).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
    }

    @Override
    protected boolean setShowLayoutParams() {


        //接入方传递的初始x,y值,width,height
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int parentWidth = Integer.parseInt(adParam.getValue("width"));
        int parentheight = Integer.parseInt(adParam.getValue("height"));

        int padding = DipUtils.dip2px(getContext(), 2);
        int imgSize = DipUtils.dip2px(getContext(), (float) 15);
        // 广告的大小
        FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(parentWidth, (parentWidth* 6/ 5));
        mediaViewParams.gravity = Gravity.CENTER;
        //间隔 2dp，留出边框的空间
        mediaViewParams.setMargins(padding, padding, padding, padding);
        rootLayout.addView(mMediaViewContainer, mediaViewParams);
        //logo区域
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootLayout.addView(logoView, logoLayoutParams);
        setGGLogo(logoView);


        //边框
        GifImageView gifView = new GifImageView(getContext());
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifView.setBackgroundResource(R.drawable.native_msg_gif_border);
        // Added after the media and logo, the border draws over them. Its GIF is set as the
        // background, so it stretches to the root's full size.
        rootLayout.addView(gifView,new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //关闭按钮
        final ImageView img_close = new ImageView(getContext());
        img_close.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(imgSize, imgSize);
        closeLayoutParams.gravity= Gravity.TOP | Gravity.RIGHT;
        //设置间隔
        closeLayoutParams.setMargins(padding,padding,padding,padding);
        // Added last so it sits above the border, as a 15dp square in the top-right corner.
        rootLayout.addView(img_close, closeLayoutParams);
        //关闭广告逻辑
        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        //设置广告的位置与长高
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentWidth, parentheight);
        params.topMargin = (y);
        params.leftMargin = (x);
        setLayoutParams(params);
        // The white background shows wherever the media does not cover.
        setBackgroundColor(Color.WHITE);

        return true;

    }

    @Override
    protected void setMediaViewParams(View mediaView_1) {
        mMediaViewContainer.addView(mediaView_1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imgView =new ImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(imgView,imgParams);
    }


    @Override
    protected String adType() {
        return "icon";
    }


}

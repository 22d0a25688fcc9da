/*
 * Shows a Huawei native ad as an inline banner sized from ADParam "width"/"height" values and the
 * screen orientation. The constructor inflates the layout, wires the close button and touch
 * reporting, and keeps the banner invisible. The caller then sets a BannerADListener with
 * loadInProcess and calls showAD. showAD binds the ad, loads its first image, fills the text, and
 * only then makes the banner visible and reports onADPresent. Failures and closes reach the caller
 * only through the listener.
 */
package com.brilavan.huawei.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

/**
 * A RelativeLayout wrapper around one inflated banner layout; the INativeAd is fixed at
 * construction and the listener may stay null, so every callback checks it first.
 */
public class HwNativeBannerView extends RelativeLayout {
    ViewHolder holder = new ViewHolder();
    private INativeAd mAdData;
    /**
     * Set only by loadInProcess; before that, clicks, errors and closes are reported to no one.
     */
    BannerADListener mListener=null;
    private static final int DEVICE_TYPE = 4;
    private static boolean IS_TEST = false;
    public interface BannerADListener {
        void onADClicked();
        void onADPresent();
        void onADError(int code, String errMsg);
        void onADClosed();
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView desc;
        public TextView app_name;
        public ImageView close;
        public PPSNativeView ppsNativeView;
    }
    public HwNativeBannerView(Context context, INativeAd nativeAd, ADParam adParam){
        super(context);
        mAdData = nativeAd;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty value means fill the parent; a non-empty value must be an integer pixel size,
        // or Integer.parseInt throws.
        String w=adParam.getValue("width");
        if(w.length()>0){
            params.width= Integer.parseInt(w);
        }else{
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        String h=adParam.getValue("height");
        if(h.length()>0){
            params.height=Integer.parseInt(h);
        }else{
            params.height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The layout and fixed height are picked only when no height was given: landscape gets the
        // landscape layout at 50dp, portrait keeps the traditional layout at 55dp, and any other
        // orientation leaves MATCH_PARENT.
        int layoutId=R.layout.hw_native_banner_tradition;
        if(params.height==ViewGroup.LayoutParams.MATCH_PARENT){
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                layoutId=R.layout.hw_native_banner_landscape;
                params.height= DipUtils.dip2px(context,50);
            }else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                params.height= DipUtils.dip2px(context,55);
            }
        }
        LogUtil.d("Huawei_AD","with="+params.width+"  height="+params.height);
        View native_root_view = LayoutInflater.from(context).inflate(layoutId,null);
        native_root_view.setLayoutParams(params);
        addView(native_root_view);
        // Kept invisible until the ad image loads in showAD, so an empty banner is never seen.
        setVisibility(View.INVISIBLE);
        holder.ppsNativeView = native_root_view.findViewById(R.id.native_ad_container);
        holder.app_name = native_root_view.findViewById(R.id.label_app_name);
        holder.desc =  native_root_view.findViewById(R.id.app_tv_desc);
        holder.icon = native_root_view.findViewById(R.id.resource_icon);
        holder.close = native_root_view.findViewById(R.id.close);
        holder.close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAD();
            }
        });
        // A click is reported on ACTION_DOWN; returning false leaves the event unconsumed so
        // normal touch handling continues.
        native_root_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                    if (mListener != null) {
                        mListener.onADClicked();

                    }
                }
                return false;
            }
        });
        LogUtil.d("Huawei_AD","init BannerView");
    }
    /**
     * Stores the listener that showAD and the close button report to; call it before showAD.
     */
    public void loadInProcess(BannerADListener listener){
        mListener=listener;
        loadAD();
    }

    private void loadAD(){
        LogUtil.d("Huawei_AD","loadBannerAD");
    }
    /**
     * Returns true once the image request has started, not once the banner is shown; the outcome
     * arrives as onADPresent or onADError. With no image list, it returns false and reports error
     * 404, and the banner stays invisible.
     */
    public boolean showAD(){
        if(mAdData==null){
            this.setVisibility(View.INVISIBLE);
            return false;
        }
        // The ad is bound to the PPSNativeView before the image check, so it is registered even
        // when showAD then fails.
        holder.ppsNativeView.register(mAdData);
        PictureLoader loader=new PictureLoader();
        List<ImageInfo> imgs =  mAdData.getImageInfos();
        if (imgs == null || imgs.isEmpty()) {
            if (mListener != null) {
                mListener.onADError(404, "not have img");
            }
            return false;
        }
        String url = imgs.get(0).getUrl();
        loader.getPictureBitmap(getContext(), url, new PictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String s, Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
                setVisibility(View.VISIBLE);
                LogUtil.d("Huawei_AD","mAdData.getDescription():" + mAdData.getDescription());
                // Description and title are shown only when non-empty, so the layout's default
                // visibility holds for missing text.
                if(!TextUtils.isEmpty(mAdData.getDescription())){
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText(mAdData.getDescription());
                }
                LogUtil.d("Huawei_AD","mAdData.getTitle():" + mAdData.getTitle());
                if(!TextUtils.isEmpty(mAdData.getTitle())){
                    holder.app_name.setVisibility(View.VISIBLE);
                    holder.app_name.setText(mAdData.getTitle());
                }
                if(mListener!=null){
                    mListener.onADPresent();
                }

            }

            @Override
            public void onLoadFail(String s, String s1) {
                if(mListener!=null){
                    mListener.onADError(404,"图片加载失败");
                }
            }
        });
        return true;

    }
    /**
     * Only notifies the listener; removing the banner from its parent is left to the caller.
     */
    public void cancelAD(){
        if(mListener!=null){
            mListener.onADClosed();
        }
    }

}

/*
 * Plays a Huawei native video ad full-screen in its own Activity and reports to the ADParam passed
 * in by the launching code. onCreate reads the ADParam and INativeAd from the Intent extras, finds
 * the views, reports the show and calls showAD. showAD loads the icon, sets the call-to-action
 * text, binds the download button, and registers the ad with its clickable views and video view. A
 * completed video reports openSuccess. Closing, by cancelAD or by the Activity being destroyed,
 * reports the closed status.
 */
package com.brilavan.huawei.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HwNativeVideoAdActivity extends Activity {
    ViewHolder holder = new ViewHolder();
    private INativeAd mAdData;
    private ADParam adParam;
    private static final int DEVICE_TYPE = 4;
    private static final boolean IS_TEST = false;


    /**
     * Intent extra keys; the launcher must put both objects as Serializable values under these
     * names.
     */
    public static final  String AD_PARAM="AD_PARAM";
    public static final  String  AD_DATA="AD_DATA";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_native_video);


        Intent intent=getIntent();
        // Both extras are read without a null check. adParam.onADShow below needs AD_PARAM to be
        // present, and showAD needs AD_DATA.
        adParam=(ADParam)intent.getSerializableExtra(AD_PARAM);
        mAdData=(INativeAd)intent.getSerializableExtra(AD_DATA);

        holder.icon = findViewById(R.id.img_icon);
        holder.ppsShowDetailTv = findViewById(R.id.pps_show_detail_tv);
        holder.ppsNativeView = findViewById(R.id.native_ad_container);
        holder.nativeVideoView = findViewById(R.id.pps_video);
        holder.ppsDownload = findViewById(R.id.pps_download);

        // Taps on the container are reported to ADParam as clicks.
        holder.ppsNativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adParam!=null){
                    adParam.onClicked();
                }
            }
        });
        adParam.onADShow();
        showAD();
        LogUtil.d("HwNativeVideoAdActivity","init BannerView");
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView ppsShowDetailTv;
        public PPSNativeView ppsNativeView;
        public AppDownloadButton ppsDownload;
        public NativeVideoView nativeVideoView;
    }

    /**
     * The icon loads asynchronously, and a failed load leaves the icon empty.
     */
    public void showAD(){
        PictureLoader loader=new PictureLoader();
        loader.getPictureBitmap(this,mAdData.getIcon().getUrl(), new PictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String s, Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFail(String s, String s1) {

            }
        });
        holder.ppsShowDetailTv.setText(mAdData.getCta());
        // 需要单独绑定下载器
        if (holder.ppsNativeView.register(holder.ppsDownload)) {
            holder.ppsDownload.setVisibility(View.VISIBLE);
            holder.ppsDownload.refreshStatus();
        } else {
            holder.ppsDownload.setVisibility(View.GONE);
        }
        // Only the call-to-action text is passed as clickable, together with the video view.
        List<View> clickList = new ArrayList<>();
        clickList.add(holder.ppsShowDetailTv);

        holder.nativeVideoView.setVideoEventListener(new NativeVideoView.VideoEventListener() {
            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoStop() {

            }

            // Playing the video to the end counts as success for the ADParam.
            @Override
            public void onVideoComplete() {
                if(adParam!=null){
                    adParam.openSuccess();
                }
            }

            @Override
            public void onVideoMute(boolean b) {

            }

            @Override
            public void onControlPanelShow(boolean b, int i) {

            }

            @Override
            public void onControlPanelHide(boolean b, int i) {

            }

        });
        // Registering comes after the download button and the video listener are set up.
        holder.ppsNativeView.register(mAdData, clickList, holder.nativeVideoView);
    }

    /**
     * onDestroy also reports closed, so leaving through cancelAD calls setStatusClosed both here
     * and again when finish() destroys the Activity.
     */
    public void cancelAD(){
        if(adParam!=null){
            adParam.setStatusClosed();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if(adParam!=null){
            adParam.setStatusClosed();
        }
        super.onDestroy();
    }
}

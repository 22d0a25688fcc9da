package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;

import java.util.List;

/**
 * 原生广告素材（标题、描述、按钮文字、图片、图标、媒体 View、广告标识）。
 * 平台代理创建并填好后交给 BaseAd.onAdNativeDataLoaded；registerView 让点击区域上报点击，平台可覆盖为自己的点击处理
 */
public class NativeAdData extends NativeData {
    private String title;
    private String desc;
    private String buttonText;
    private String adSource;
    private String iconUrl;
    private List<String> imageList;
    private Bitmap bigBitmap;
    private Bitmap adLogo;
    private View mediaView;
    private DownloadListener downloadListener;

    public NativeAdData(ADParam adParam) {
        super(adParam);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void registerView(ViewBinder viewBinder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        registerClick(clickViews);
    }

    public void registerView(ViewGroup adView, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        registerClick(clickViews);
    }

    private void registerClick(List<View> clickViews) {
        for (View view : clickViews) {
            if (view == null) continue;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });
        }
    }

    /** 点击：上报并通知展示中的模板 */
    protected void onClicked() {
        ADParam adParam = getADParam();
        adParam.onClicked();
        NativeDispachProxy.getInstance().onClicked(adParam.getId());
    }

    public void destory() {
        bigBitmap = null;
        adLogo = null;
        mediaView = null;
        downloadListener = null;
    }
}

/*
 * Base FrameLayout for a native ad; it holds the ad data, its ADParam, the pending
 * ViewBinder.Builder and the list of clickable views, and defines the show and close lifecycle.
 * The constructor builds the subclass view only when both the ad data and its ADParam exist.
 * showAd refuses a missing param or an already-parented view and, if the subclass accepts its
 * layout params, hands over to setAdResources. closeAd tears down in stages, each in its own try
 * so later stages still run: cancel the animator, detach views, fire the close listener and
 * reports, then release the ad data and drop references.
 */
package com.brilavan.ad.nat.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseNativeView extends FrameLayout implements IBaseView {
    protected final static String TAG = "ad-manager";
    protected OnCloseListener onCloseListener;
    protected Animator animator;
    protected NativeAdData nativeAdData;
    protected ADParam adParam;
    protected boolean adResourcesReady;
    protected ViewBinder.Builder builder;
    /**
     * Views passed to the ad data as clickable at registration; cleared on close.
     */
    protected List<View> mClickViewlist = new ArrayList<>();

    protected Bitmap iconBitmap;

    public IBaseNativeView(Context context, NativeAdData nativeAdData) {
        this(context,null,nativeAdData);
    }

    public IBaseNativeView(Context context, AttributeSet attrs, NativeAdData nativeAdData) {
        this(context, attrs, 0,nativeAdData);
    }
    /**
     * createView runs inside this constructor, before subclass field initializers, so it cannot
     * rely on subclass fields assigned at declaration.
     */
    public IBaseNativeView(Context context, AttributeSet attrs, int defStyleAttr, NativeAdData nativeAdData) {
        super(context, attrs, defStyleAttr);
        this.nativeAdData = nativeAdData;
        if (nativeAdData != null&&nativeAdData.getADParam()!=null) {
            this.nativeAdData = nativeAdData;
            this.adParam=nativeAdData.getADParam();
            createView();
        }
    }

    protected abstract void createView();

    /**
     * Returning false makes showAd stop without loading resources or reporting anything.
     */
    protected abstract boolean setShowLayoutParams();

    @Override
    public void onClick() {

    }

    @Override
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void showAd(ADContainer container) {
        if (adParam == null) {
            LogUtil.e("IBaseNativeView", "showAd error adParam is null");
            return;
        }
        // A view can have only one parent, so showing one that is already attached is reported as
        // a failure instead of adding it again.
        if (getParent() != null) {
            LogUtil.e("IBaseNativeView", "不知道从哪里来的parent：" + this);
            adParam.openFail("-10", "Please check that the view has a parent view","","");
            return;
        }

        if (setShowLayoutParams())
            setAdResources(container);
    }

    @Override
    public void closeAd() {
        if (adParam != null) {
            LogUtil.i(TAG, "closeAd() -- removeView id="+adParam.getId()+" openType="+adParam.getOpenType());
        }
        try {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }catch (Exception e){
            LogUtil.e(TAG,"closeAd() -- animator.cancel",e);
        }
        try {
            removeAllViews();
            // Detaches this view from its own parent through the helper, after its children have
            // been cleared.
            UIConmentUtil.removeView(this);
            mClickViewlist.clear();
        } catch (Exception e) {
            LogUtil.e(TAG, "closeAd() -- removeView error", e);
        }
        try {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            if (adParam != null) {
                // For id -1, the splash tracker receives load success, show and close together at
                // close time.
                if (adParam.getId() != -1) {
                    adParam.openSuccess();
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
                }
                adParam.setNativeDataClosedStatus();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "closeAd() -- close callback error", e);
        }
        try {
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap = null;
            }
            // With these references nulled, a later image-loader callback finds adParam null and
            // returns early.
            if (nativeAdData != null) {
                nativeAdData.destory();
                nativeAdData = null;
            }
            onCloseListener = null;
            builder = null;
            adParam = null;
        }catch (Exception e){
            LogUtil.e(TAG, "closeAd() -- clean error", e);
        }
    }

    protected abstract void setAdResources(ADContainer adContainer);

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View media_view);

    protected abstract void addAdView(ADContainer adContainer, String adType);

    protected abstract void registerView(ViewBinder viewBinder);

    protected abstract String adType();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}

/*
 * Base for native ad views that chooses the ad's visual, lets the subclass lay it out, registers
 * clickable views with the ad data, then attaches itself to a container and reports the show. The
 * visual is either a provided media view, a cached big bitmap, or an image downloaded from the
 * first non-empty image URL or else the icon URL. setAdResources is the entry point; in the
 * download case the register-and-add steps run later, from the loader callback. Failures are
 * reported through adParam.openFail, or through the splash tracker when the param id is -1.
 * Helpers build the source label and logo, a background image and a download-state listener.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.Iterator;
import java.util.List;

public abstract class BaseNativeView extends IBaseNativeView {
    public BaseNativeView(Context context, NativeAdData nativeAdData) {
        this(context, null, nativeAdData);
    }

    public BaseNativeView(Context context, AttributeSet attrs, NativeAdData nativeAdData) {
        this(context, attrs, 0, nativeAdData);
    }

    public BaseNativeView(Context context, AttributeSet attrs, int defStyleAttr, NativeAdData nativeAdData) {
        super(context, attrs, defStyleAttr, nativeAdData);
    }

    @Override
    protected void setAdResources(final ADContainer adContainer) {
        View media_view = nativeAdData.getMediaView();
        if (media_view != null) {
            // A view can have only one parent, so the media view is detached from any earlier one
            // before the subclass places it.
            if (media_view.getParent() != null) {
                ((ViewGroup) media_view.getParent()).removeView(media_view);
            }
            adResourcesReady = true;
            setMediaViewParams(media_view);
        } else {
            String url = getImageUrl();
            // No cached bitmap: an image is downloaded, or the method fails when there is no URL
            // to download.
            if (nativeAdData.getBigBitmap() == null) {
                if (!TextUtils.isEmpty(url)) {
                    loadImage(url, new NewPictureLoader.PictureBitmapListener() {

                        @Override
                        public void onLoadSuccess(String tag, Bitmap bitmap) {
                            // closeAd nulls adParam, so a download that finishes after the view
                            // was closed shows nothing.
                            if (adParam == null) {
                                LogUtil.e(TAG, "loadImage error adParam is null");
                                return;
                            }
                            if (bitmap == null) {
                                adParam.openFail("-13", "image url is null", "", "");
                                return;
                            }
                            if (bitmap.isRecycled()) {
                                adParam.openFail("-13", "image is recycled", "", "");
                                return;
                            }
                            // Caching the bitmap lets a later setAdResources call take the cached
                            // branch without downloading again.
                            nativeAdData.setBigBitmap(bitmap);
                            adResourcesReady = true;
                            setImageViewParams(bitmap);
                            // Registering and adding happen here because the outer method returned
                            // right after starting the download.
                            if (builder != null) registerView(builder.build());
                            addAdView(adContainer, adType());
                        }

                        @Override
                        public void onLoadFail(String tag, String error) {
                            if (adParam == null) {
                                LogUtil.e(TAG, "loadImage error adParam is null");
                                return;
                            }
                            // A param id of -1 is reported through the splash tracker instead of
                            // openFail; addAdView and closeAd split their reports the same way.
                            if (adParam.getId() != -1) {
                                adParam.openFail("-13", error, "", "");
                            } else {
                                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                            }
                        }
                    });
                    // Returning here skips the final block; the listener finishes the work
                    // asynchronously.
                    return;
                } else {
                    if (adParam.getId() != -1) {
                        adParam.openFail("-12", "image url is null", "", "");
                    } else {
                        ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                    }
                    return;
                }
            } else {
                adResourcesReady = true;
                setImageViewParams(nativeAdData.getBigBitmap());
            }
        }
        // Reached only on the media view and cached bitmap paths, each of which has just set the
        // flag.
        if (adResourcesReady) {
            if (builder != null) registerView(builder.build());
            addAdView(adContainer, adType());
        }
    }

    @Override
    protected void addAdView(ADContainer adContainer, String adType) {
        // Show events are reported before the view is attached, so they are sent even if attaching
        // throws below.
        if (adParam != null) {
            adParam.onSelfShow();
            adParam.setStatusOpening();
            if (adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
        }
        try {
            // Without a container, the view is handed to the SDKManager singleton.
            if (adContainer != null) {
                adContainer.addADView(this, adType);
            } else {
                SDKManager.getInstance().addADView(BaseNativeView.this, adType);
            }

        } catch (Exception e) {
            // Attach errors are logged and not propagated to the caller.
            LogUtil.e(TAG, "addAdView() -- add View error", e);
        }
    }

    @Override
    protected void registerView(ViewBinder viewBinder) {
        try {
            nativeAdData.registerView(viewBinder, mClickViewlist, (FrameLayout.LayoutParams) viewBinder.getLoayView().getLayoutParams());
        } catch (Exception e) {
            LogUtil.e(TAG, "registerView() -- new registerView error", e);
        }

        try {
            nativeAdData.registerView((ViewGroup) viewBinder.getLoayView(), mClickViewlist, viewBinder.getLoayView().getLayoutParams());
        } catch (Exception e) {
            LogUtil.e(TAG, "registerView() -- old registerView error", e);
        }
    }

    /**
     * Returns the first non-empty entry of the image list, otherwise the icon URL. For example,
     * ["", "b.jpg"] yields "b.jpg", and an empty list yields the icon URL. Returns null only when
     * there is no ad data.
     */
    protected String getImageUrl() {
        if (nativeAdData != null) {
            List<String> lists = nativeAdData.getImageList();
            if (lists != null && lists.size() > 0) {
                String url;
                for (Iterator iterator = lists.iterator(); iterator.hasNext(); ) {
                    url = (String) iterator.next();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
            return nativeAdData.getIconUrl();
        } else {
            return null;
        }
    }

    /**
     * Appends to name_ll a source label, added only when the ad reports a non-empty source,
     * followed by the ad logo.
     */
    protected void setGGLogo(LinearLayout name_ll) {
        if (nativeAdData == null) return;

        if(!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView tv_source = new TextView(getContext());
            tv_source.setId(R.id.tv_source);
            tv_source.setBackgroundColor(Color.parseColor("#80000000"));
            tv_source.setText(nativeAdData.getAdSource());
            tv_source.setPadding(DipUtils.dip2px(getContext(), 5), 0, DipUtils.dip2px(getContext(), 5), 0);
            tv_source.setGravity(Gravity.CENTER);
            tv_source.setTextColor(Color.WHITE);
            tv_source.setTextSize(10);
            tv_source.setText(nativeAdData.getAdSource());
            name_ll.addView(tv_source, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ImageView ad_logo = null;
        int logo_width = DipUtils.dip2px(getContext(), 15);
        ad_logo = new ImageView(getContext());
        if (nativeAdData.getAdLogo() != null) {
            // Keeps the logo's aspect ratio at a 15dp height: a 60x20 bitmap gives three times the
            // 15dp width in pixels.
            logo_width = (int) (logo_width * ((float) nativeAdData.getAdLogo().getWidth() / nativeAdData.getAdLogo().getHeight()));
            ad_logo.setImageBitmap(nativeAdData.getAdLogo());
        } else {
            // Without a bitmap logo, a bundled drawable is shown at a fixed 30dp by 15dp.
            logo_width = DipUtils.dip2px(getContext(), 30);
            ad_logo.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        ad_logo.setId(R.id.img_logo);
        LinearLayout.LayoutParams logo_img_params = new LinearLayout.LayoutParams(logo_width, DipUtils.dip2px(getContext(), 15));
        logo_img_params.leftMargin = DipUtils.dip2px(getContext(), 10);
        name_ll.addView(ad_logo, logo_img_params);

    }

    protected ImageView createBGImageView(Context context, Bitmap image) {
        ImageView bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setTag("bgImage");
        if (image != null) {
            bgImage.setImageBitmap(image);
        } else {
            // With no image, a semi-transparent black background is shown instead.
            bgImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgImage;
    }

    /**
     * 加载图片
     */
    protected void loadImage(String url, NewPictureLoader.PictureBitmapListener pictureBitmapListener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, pictureBitmapListener);
    }

    /**
     * Reads xdelay from the param; negative values become 1000, while 0 and positive values are
     * returned unchanged.
     */
    protected int getXDelay(ADParam adParam) {
        int time = adParam.getIntValue("xdelay");
        if (time < 0) time = 1 * 1000;
        return time;
    }

    /**
     * Updates the button text as the download progresses: the percentage while active, an install
     * prompt when finished, and an open prompt once installed. On failure it restores the ad's own
     * button text.
     */
    protected void setDownloadListener(final TextView button) {
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int progress) {
                if (button != null) button.setText("下载" + progress + "%");

            }

            @Override
            public void downloadFailed(int progress, String info) {
                if (button != null) {
                    // On failure the text is left as it is when the ad has no button text.
                    if (!TextUtils.isEmpty(nativeAdData.getButtonText())) button.setText(nativeAdData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (button != null) button.setText("点击安装");
            }

            @Override
            public void appInstalled() {
                if (button != null) button.setText("点击打开");
            }
        });

    }
}

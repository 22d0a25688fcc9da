/*
 * Builds an ad view whose parts are placed from a JSON description of rectangles. createView
 * stacks a media container, a transparent click layer and a transparent text layer in one root.
 * setShowLayoutParams later reads "view_json", sizes this view to the bounding box of every
 * rectangle and offsets each child inside it by margins. The media container then gets either the
 * creative view through setMediaViewParams or a bitmap through setImageViewParams, with the logo
 * row pinned to its bottom-right corner. After a successful parse, all three layers are registered
 * as click targets.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {
    private static final String TAG = "NativeEmbeddedAdView";
    /**
     * Root that holds the three layers in the order they are added, so mediaView is drawn lowest
     * and ctaView on top.
     */
    private FrameLayout rootLayout;
    /**
     * Sized and placed from "showRect"; holds the creative and the logo row.
     */
    private FrameLayout mediaView;
    private LinearLayout logoView;
    /**
     * Sized from the second "clickRect" entry, or from the first entry when only one exists.
     */
    private TextView ctaView;
    /**
     * Sized and placed from the first "clickRect" entry.
     */
    private View clickLayoutView;

    public NativeEmbeddedAdView(Context context, NativeAdData nativeAdData) {
        super(context,nativeAdData);
        LogUtil.e(TAG, TAG+" -- NativeAdData:"+nativeAdData);

    }

    @Override
    protected void createView() {
        mediaView = new FrameLayout(getContext());
        clickLayoutView = new View(getContext());
        ctaView = new TextView(getContext());
        rootLayout = new FrameLayout(getContext());
        // The logo row is not attached here; setShowLayoutParams adds it into mediaView.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);

        rootLayout.addView(mediaView);
        rootLayout.addView(clickLayoutView);
        rootLayout.addView(ctaView);
        // rootLayout wraps its content because setShowLayoutParams positions its children by
        // margins.
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mediaView.setId(R.id.fl_mediaViewContainer);
        clickLayoutView.setId(R.id.dialog_layout);
        ctaView.setId(R.id.dialog_btn);
        // Both layers stay invisible unless the JSON supplies a colour that contains "#".
        clickLayoutView.setBackgroundColor(Color.TRANSPARENT);
        ctaView.setBackgroundColor(Color.TRANSPARENT);
        logoView.setId(R.id.logo_view);
        // The binder uses the ids assigned just above, so changing an id on only one side breaks
        // the lookup within rootLayout.
        builder= new ViewBinder.Builder(rootLayout)
                .callToActionId(R.id.dialog_btn).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
    }

    @Override
    protected boolean setShowLayoutParams() {
        try {
            // Fields missing from the JSON read as 0 through optInt. A missing "showRect" or an
            // empty "clickRect" skips all sizing, but the method still returns true.
            String json=adParam.getValue("view_json");
            JSONObject jsonObject = new JSONObject(json);
            LogUtil.e(TAG,TAG+" -- showAd json:"+json);
            JSONObject showRectJson = jsonObject.optJSONObject("showRect");
            JSONArray clickRectJsonArray = jsonObject.optJSONArray("clickRect");
            if(clickRectJsonArray != null && clickRectJsonArray.length() > 0 && showRectJson != null) {
                // ctaViewJson (entry 0) supplies clickLayoutView's colour and rectangle, while
                // mediaJson (entry 1, when present) supplies ctaView's.
                JSONObject ctaViewJson = clickRectJsonArray.optJSONObject(0);
                JSONObject mediaJson = null;
                if(clickRectJsonArray.length() > 1) {
                    mediaJson = clickRectJsonArray.optJSONObject(1);
                    if(mediaJson != null){
                        String color = mediaJson.optString("color");
                        // Only a non-empty string containing "#" reaches Color.parseColor, so a
                        // value such as "#80FF0000" tints ctaView and anything else leaves it
                        // transparent.
                        if(!TextUtils.isEmpty(color) && color.contains("#")) {
                            ctaView.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                }

                String color = ctaViewJson.optString("color");
                if(!TextUtils.isEmpty(color) && color.contains("#")) {
                    clickLayoutView.setBackgroundColor(Color.parseColor(color));
                }

                int clickViewX = ctaViewJson.optInt("x");
                int clickViewY = ctaViewJson.optInt("y");
                int clickViewW = ctaViewJson.optInt("w");
                int clickViewH = ctaViewJson.optInt("h");
                int clickUpBottomAx = clickViewX + clickViewW;
                int clickUpBottomAy = clickViewY + clickViewH;

                int mediaViewX = 0;
                int mediaViewY = 0;
                int mediaViewW = 0;
                int mediaViewH = 0;

                int mediaViewBottomAx = 0;
                int mediaViewBottomAy = 0;
                // Without a second entry, ctaView simply overlays clickLayoutView with the same
                // rectangle.
                if(mediaJson != null) {
                    mediaViewX = mediaJson.optInt("x");
                    mediaViewY = mediaJson.optInt("y");
                    mediaViewW = mediaJson.optInt("w");
                    mediaViewH = mediaJson.optInt("h");
                    mediaViewBottomAx = mediaViewX + mediaViewW;
                    mediaViewBottomAy = mediaViewY + mediaViewH;
                } else {
                    mediaViewX = clickViewX;
                    mediaViewY = clickViewY;
                    mediaViewW = clickViewW;
                    mediaViewH = clickViewH;
                    mediaViewBottomAx = clickUpBottomAx;
                    mediaViewBottomAy = clickUpBottomAy;
                }

                int showRectX = showRectJson.optInt("x");
                int showRectY = showRectJson.optInt("y");
                int showRectW = showRectJson.optInt("w");
                int showRectH = showRectJson.optInt("h");
                int showRectBottomAx = showRectX + showRectW;
                int showRectBottomAy = showRectY + showRectH;


                // Example: clickRect[0] at x=100, y=500, w=200, h=60 and showRect at x=50, y=200,
                // w=300, h=250 give minX=50, minY=200, maxX=350 and maxY=560, so this view becomes
                // 300x360 at (50,200).
                int maxY = Math.max(Math.max(clickUpBottomAy, mediaViewBottomAy), showRectBottomAy);
                int maxX = Math.max(Math.max(clickUpBottomAx, mediaViewBottomAx), showRectBottomAx);
                int minY = Math.min(Math.min(clickViewY, mediaViewY), showRectY);
                int minX = Math.min(Math.min(clickViewX, mediaViewX), showRectX);
                int w = maxX - minX;
                int h = maxY - minY;

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(w, h);
                flp.topMargin = (minY);
                flp.leftMargin = (minX);
                // This view takes the bounding box, and each child below gets its rectangle
                // shifted by (minX, minY) so that absolute coordinates become offsets inside this
                // view.
                setLayoutParams(flp);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(clickViewW, clickViewH);
                layoutParams.topMargin = (clickViewY - minY);
                layoutParams.leftMargin = (clickViewX - minX);
                // With the example numbers, clickLayoutView sits at left 50, top 300 inside this
                // view.
                clickLayoutView.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams clickButtonparams = null;
                clickButtonparams = new FrameLayout.LayoutParams(mediaViewW, mediaViewH);
                clickButtonparams.topMargin = (mediaViewY - minY);
                clickButtonparams.leftMargin = (mediaViewX - minX);
                ctaView.setLayoutParams(clickButtonparams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(showRectW, showRectH);
                params.topMargin = (showRectY - minY);
                params.leftMargin = (showRectX - minX);
                // In the example, mediaView lands at (0,0) because showRect holds the minimum
                // corner.
                mediaView.setLayoutParams(params);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // For unparseable JSON, failure code "-19" is reported through adParam and the method
            // returns false before the logo and click views are set up.
            adParam.openFail("-19", "add view failed", "", "");
            return false;
        }

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The logo row is pinned bottom-right inside mediaView, so it moves with the "showRect"
        // area.
        mediaView.addView(logoView,params3);
        setGGLogo(logoView);



        // Reached after any successful parse, including the case where the rectangles were missing
        // and nothing was sized.
        mClickViewlist.add(clickLayoutView);
        mClickViewlist.add(mediaView);
        mClickViewlist.add(ctaView);
        return true;
    }

    @Override
    protected void setMediaViewParams(View mediaView_1) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity=Gravity.CENTER;
        // The creative fills mediaView and is centred in it.
        mediaView.addView(mediaView_1,params);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imgBig=new ImageView(getContext());
        imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBig.setId(R.id.img_big);
        // The bitmap fills mediaView and is scaled to fit without cropping.
        imgBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity=Gravity.CENTER;
        mediaView.addView(imgBig,params);
    }

    @Override
    protected String adType() {
        return "msg";
    }

}

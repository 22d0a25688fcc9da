/*
 * Shows one native video ad in its own activity. onCreate reads the app id, slot code and ADParam
 * from the launching intent, binds views looked up by resource name, builds a loader for that
 * single slot and starts a load through loadInProcess. Loader results come back through
 * AdLoadListener, which stores the ad and forwards to mListener. That listener reports each stage
 * to ADManager and the ADParam, and it calls showAD after a successful load unless the ADParam was
 * closed meanwhile. A static reference to the live instance lets other code reach it through
 * getInstance.
 */
package com.norneVio.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.norneVio.ADError;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeVideoAdActivity extends Activity {

    private static final boolean IS_TEST = false;

    private static final int DEVICE_TYPE = 4;

    ViewHolder holder = new ViewHolder();

    /**
     * Callbacks for each stage of the ad's life; each callback receives this activity as the
     * source.
     */
    public interface VideoADListener {
        void onADLoaded(NativeVideoAdActivity view);

        //广告错误回调
        void onADError(NativeVideoAdActivity view, int error, String msg);

        //广告展示回调
        void onADPresent(NativeVideoAdActivity view);

        //广告关闭回调
        void onADClosed(NativeVideoAdActivity view);

        //广告点击回调
        void onADClicked(NativeVideoAdActivity view);
    }
    /**
     * Set by loadInProcess before the load starts; every call site checks it for null, so
     * callbacks before that point are dropped.
     */
    VideoADListener mListener  = null;
    Handler mHandler = new Handler();

    /**
     * Receives loader results keyed by slot id and turns them into VideoADListener calls.
     */
    class AdLoadListener implements NativeAdListener {

        @Override
        public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
            VigameLog.d("HuaweiNativeAgent", "onAdsLoaded, ad.size:" + ad.size());
            // Empty or null slot lists are skipped. Each remaining ad overwrites mAdData in turn,
            // so with two slots holding 1 and 2 ads, the last ad iterated is the one kept and
            // shown.
            for (String slotId : ad.keySet()) {
                List<INativeAd> nativeAdList = ad.get(slotId);
                if (nativeAdList == null || nativeAdList.isEmpty()) {
                    continue;
                }
                for (INativeAd nativeAd : nativeAdList) {
                    VigameLog.d("HuaweiNativeAgent", "onAdsLoaded, addAd, ad:" + nativeAd.getTitle());
                    mAdData = nativeAd;
                    mAdData.setAutoDownloadApp(true);
                }
            }
            // The check runs on the field rather than on this result, so an ad kept from an
            // earlier load would still count as loaded.
            if(mAdData == null)
            {
                onAdFailed(ADError.Error_Load_No_Data);
                return;
            }
            if(mListener != null)
            {
                mListener.onADLoaded(NativeVideoAdActivity.this);
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            VigameLog.e("HuaweiNativeAgent","fail to load ad, errorCode is:" + errorCode);
            if(mListener != null)
            {
                mListener.onADError(NativeVideoAdActivity.this, errorCode, "");
            }
        }
    }

    /**
     * Holds views looked up by name in onCreate; fields that onCreate never assigns stay null.
     */
    public static class ViewHolder {
        // 视频广告容器
        public PPSNativeView ppsNativeView;

        // 大图原生可播放广告视图
        public NativeVideoView nativeVideoView;

        // 图标
        public ImageView icon;

        // 广告描述
        public TextView desc;

        // APP 名称
        public TextView app_name;

        // 了解详情
        public TextView ppsShowDetailTv;

        // 关闭按钮
        public ImageView close;
    }

    private INativeAdLoader adLoader;

    private INativeAd mAdData;

    private Context mContext;

    private Activity mActivity;

    public static NativeVideoAdActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_video_vertical);
        mInstance = this;
        mAppid = getIntent().getStringExtra("appid");
        adCode = getIntent().getStringExtra("code");
        mADParam = (ADParam) getIntent().getSerializableExtra("adparam");

        // IDs are resolved by name in this package at run time, so a layout missing one of these
        // names yields a null view.
        holder.icon = findViewById(getResources().getIdentifier("img_icon", "id", getPackageName()));
        holder.ppsShowDetailTv = findViewById(getResources().getIdentifier("pps_show_detail_tv", "id", getPackageName()));
        holder.ppsNativeView = findViewById(getResources().getIdentifier("native_ad_container", "id", getPackageName()));
        holder.nativeVideoView = findViewById(getResources().getIdentifier("pps_video", "id", getPackageName()));

        // Taps on the container before an ad is stored are ignored.
        holder.ppsNativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdData == null) {
                    return;
                }
                if(mListener != null)
                {
                    mListener.onADClicked(NativeVideoAdActivity.this);
                }
            }
        });

        if (adLoader == null) {
            VigameLog.i("HuaweiNativeAgent", "loadVideo  adParam -- code:" + adCode );
        }
        // The loader is built for exactly one slot, the code from the intent; its results arrive
        // through AdLoadListener.
        adLoader = new NativeAdLoader(this, new String[]{adCode});
        adLoader.setListener(new AdLoadListener());

        loadInProcess(new VideoADListener()
        {

            @Override
            public void onADLoaded(NativeVideoAdActivity view) {
                // The load is reported to ADManager before the status check, so a load that
                // finishes after the user left is still counted.
                ADManager.getInstance().onADTJ(mADParam, 0, 1);
                if(mADParam.getStatus() == ADParam.ADItemStaus_Closed ) {//说明用户在加载期间退出
                    return;
                }
                showAD();//只在这里显示
            }

            @Override
            public void onADError(NativeVideoAdActivity view, int error, String msg) {
                VigameLog.i("HuaweiNativeAgent",  String.format("NativeBanner onADError, error code: %d, error msg: %s", error, msg));
                ADManager.getInstance().onADTJ(mADParam, 0, 0);
                // A failed load marks the ADParam as failed and reports the open as failed;
                // nothing is shown.
                mADParam.setStatusLoadFail();
                mADParam.openFail();
            }

            @Override
            public void onADPresent(NativeVideoAdActivity view) {
                ADManager.getInstance().onADTJ(mADParam, 1, 1);
                mADParam.openSuccess();
            }

            @Override
            public void onADClosed(NativeVideoAdActivity view) {
                mADParam.setStatusClosed();
            }

            @Override
            public void onADClicked(NativeVideoAdActivity view) {
                ADManager.getInstance().onADTJ(mADParam, 2, 1);
                mADParam.onClicked();
            }
        });
        VigameLog.d("HuaweiNativeAgent", "init BannerView");
    }

    private String adCode = "";
    private String mAppid;

    private ADParam mADParam = null;

    /**
     * The listener must be stored before loadAD runs, or early loader callbacks would find
     * mListener null.
     */
    public void loadInProcess(VideoADListener listener)
    {
        mListener  = listener;
        loadAD();
    }

    private void loadAD()
    {
        // No load is requested if the loader has not been built yet; only the log line runs.
        if (adLoader != null) {
            adLoader.loadAds(DEVICE_TYPE, IS_TEST);
        }
        VigameLog.d("HuaweiNativeAgent", "loadBannerAD");
    }

    /**
     * Expects mAdData to be set. The icon is fetched in the background and fills in when ready; a
     * failed fetch leaves the icon view unchanged.
     */
    public void showAD()
    {
        NormalLoadPictrue loader = new NormalLoadPictrue();
        loader.getPicture(mAdData.getIcon().getUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
            }

            @Override
            public void onFail() {

            }
        });
        holder.ppsShowDetailTv.setText(mAdData.getCta());
        List<View> clickView = new ArrayList<>();
        clickView.add(holder.ppsShowDetailTv);
        // Only the detail text is registered as a clickable view, and the video view is handed
        // over for playback.
        holder.ppsNativeView.register(mAdData, clickView, holder.nativeVideoView);

        // Presentation is reported as soon as the views are registered, without waiting for the
        // icon to arrive.
        if(mListener != null)
        {
            mListener.onADPresent(NativeVideoAdActivity.this);
        }
    }

    /**
     * Reports the close before finishing; onDestroy then runs its own close report.
     */
    public void cancelAD()
    {
        if(mListener != null)
        {
            mListener.onADClosed(NativeVideoAdActivity.this);
        }
        finish();
    }

    /**
     * Returns null before the first onCreate and after onDestroy.
     */
    public static NativeVideoAdActivity getInstance()
    {
        return mInstance;
    }



    /**
     * Converts dp to pixels, rounding to nearest: 10 dp at density 3.0 gives 10*3+0.5=30.5,
     * truncated to 30.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        if(mListener != null)
        {
            mListener.onADClosed(NativeVideoAdActivity.this);
        }
        super.onDestroy();
        // The static reference is cleared last so getInstance stops returning a destroyed
        // activity.
        mInstance = null;
    }
}

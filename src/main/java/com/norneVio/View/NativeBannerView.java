/*
 * Shows a single native ad as a banner inside a caller-supplied FrameLayout, sized from the width
 * and height in ADParam or from the screen orientation. The constructor inflates a layout that it
 * finds by resource name, wires the close and touch handlers, and creates a NativeAdLoader for one
 * ad slot. loadInProcess stores a BannerADListener and starts a load. NativeAdLoadListener keeps
 * the received ad in mAdData and reports onADLoaded. showAD then registers that ad, downloads its
 * first image into the icon, and makes the view visible before it reports onADPresent.
 */
package com.norneVio.View;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.norneVio.ADError;
import com.norneVio.ADParam;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.List;
import java.util.Map;

public class NativeBannerView extends RelativeLayout {
	/**
	 * Static, so the flag read by the latest constructor is shared by every instance and is also
	 * passed to loadAds.
	 */
	private static boolean IS_TEST = false;

	/**
	 * Passed unchanged as the first argument of every loadAds call.
	 */
	private static final int DEVICE_TYPE = 4;
	/**
	 * Written only by NativeAdLoadListener and read by showAD; it keeps an earlier ad until a
	 * later load replaces it.
	 */
	private INativeAd mAdData;
	private Context mContext;
	private Activity mActivity;
	private INativeAdLoader adLoader;

	/**
	 * Filled by the constructor's findViewById lookups; showAD writes the ad content into these
	 * views.
	 */
	ViewHolder holder = new ViewHolder();
	BannerADListener mListener = null;

	public NativeBannerView(final Activity activity, String appId, String codeId, ADParam adParam, final FrameLayout container) {
		super(activity);
		mContext = activity;
		mActivity = activity;
		ViewGroup.LayoutParams containerParam = container.getLayoutParams();

		String width = adParam.getValue("width");
		// An empty value means MATCH_PARENT; otherwise the string must parse as an int pixel size,
		// or Integer.parseInt throws NumberFormatException.
		containerParam.width = (width.length() > 0) ? Integer.parseInt(width) : LayoutParams.MATCH_PARENT;

		String height = adParam.getValue("height");
		containerParam.height = (height.length() > 0) ? Integer.parseInt(height) : LayoutParams.MATCH_PARENT;

		int bannerViewLayoutId = activity.getResources().getIdentifier("native_banner_tradition", "layout", activity.getPackageName());
		// Orientation picks a height only when no height was given: 50dp and the landscape layout,
		// or 55dp and the tradition layout in portrait; any other orientation keeps MATCH_PARENT
		// and the tradition layout.
		if (containerParam.height == LayoutParams.MATCH_PARENT) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bannerViewLayoutId = activity.getResources().getIdentifier("native_banner_landscape", "layout", activity.getPackageName());
				containerParam.height = dip2px(50);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				bannerViewLayoutId = activity.getResources().getIdentifier("native_banner_tradition", "layout", activity.getPackageName());
				containerParam.height = dip2px(55);
			}
		}

		VigameLog.d("HuaweiNativeAgent", "with=" + containerParam.width + "  height=" + containerParam.height);

		// Inflating with a null parent ignores the root's XML layout params, so the computed
		// containerParam is attached explicitly; it is the same object the container returned from
		// getLayoutParams.
		View adBannerView = activity.getLayoutInflater().inflate(bannerViewLayoutId, null);
		adBannerView.setLayoutParams(containerParam);
		this.addView(adBannerView);
		// Hidden until showAD's image download succeeds.
		this.setVisibility(INVISIBLE);

		// Ids are resolved by name at runtime, so the host app's layout must define views with
		// these names and types or the casts and later calls fail.
		holder.ppsNativeView = (PPSNativeView) adBannerView.findViewById(activity.getResources().getIdentifier("native_ad_container", "id", activity.getPackageName()));
		holder.app_name = (TextView) adBannerView.findViewById(activity.getResources().getIdentifier("label_app_name", "id", activity.getPackageName()));
		holder.desc = (TextView) adBannerView.findViewById(activity.getResources().getIdentifier("app_tv_desc", "id", activity.getPackageName()));
		holder.icon = (ImageView) adBannerView.findViewById(activity.getResources().getIdentifier("resource_icon", "id", activity.getPackageName()));
		holder.close = (ImageView) adBannerView.findViewById(activity.getResources().getIdentifier("close", "id", activity.getPackageName()));

		// The close tap empties the container first, then reports onADClosed through cancelAD.
		holder.close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				cancelAD();
				destroyDrawingCache();
			}
		});

		adBannerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every ACTION_DOWN counts as a click, and returning false leaves the gesture to
				// the ad view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mListener != null) {
						mListener.onADClicked(NativeBannerView.this);
					}
				}
				// return false to hand in the click event back to the parent
				return false;
			}
		});

		// When the manifest meta-data flag is set, the caller's codeId is replaced by a fixed test
		// slot id before the loader is built.
		IS_TEST = SettingsUtil.getMetaDataBooleanFromAppication(mContext, "HUAWEI_AD_IS_TEST");
		if (IS_TEST) {
			codeId = "b65czjivt9";
		}
		if (adLoader == null) {
			adLoader = new NativeAdLoader(mContext, new String[] { codeId });
		}

		// The listener is set before any loadAds call, so no load result arrives without a
		// handler.
		adLoader.setListener(new NativeAdLoadListener());
		VigameLog.d("HuaweiNativeAgent", "init BannerView");
	}

	/**
	 * The listener is stored before loading so onAdsLoaded and onAdFailed can reach it; callers
	 * are expected to call showAD after onADLoaded.
	 */
	public void loadInProcess(BannerADListener listener) {
		mListener = listener;
		loadAD();
	}

	private void loadAD() {
		if (adLoader != null) {
			adLoader.loadAds(DEVICE_TYPE, IS_TEST);
		}
		VigameLog.d("HuaweiNativeAgent", "loadBannerAD");
	}

	/**
	 * Outcomes are: no ad keeps the view invisible with no callback, an ad without images reports
	 * an error, and otherwise the ad is rendered.
	 */
	public void showAD() {
		if (mAdData == null) {
			this.setVisibility(INVISIBLE);
		} else if (mAdData.getImageInfos().isEmpty()) {
			if (mListener != null)
				mListener.onADError(NativeBannerView.this, ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
		} else {
			// Registering binds the ad to the PPSNativeView before any content is drawn.
			holder.ppsNativeView.register(mAdData);

			// The first image info's URL supplies the picture for the icon view.
			new NormalLoadPictrue().getPicture(mAdData.getImageInfos().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {
				@Override
				public void onLoaded(Bitmap bm) {
					holder.icon.setImageBitmap(bm);
					NativeBannerView.this.setVisibility(VISIBLE);

					VigameLog.d("HuaweiNativeAgent", "mAdData.getDescription():" + mAdData.getDescription());
					// Description and title views are shown only for non-empty text; otherwise
					// they keep the visibility set in the layout.
					if (!TextUtils.isEmpty(mAdData.getDescription())) {
						holder.desc.setVisibility(View.VISIBLE);
						holder.desc.setText(mAdData.getDescription());
					}
					VigameLog.d("HuaweiNativeAgent", "mAdData.getTitle():" + mAdData.getTitle());
					if (!TextUtils.isEmpty(mAdData.getTitle())) {
						holder.app_name.setVisibility(View.VISIBLE);
						holder.app_name.setText(mAdData.getTitle());
					}
					// onADPresent fires only after the image is set and the banner is visible.
					if (mListener != null)
						mListener.onADPresent(NativeBannerView.this);
				}

				@Override
				public void onFail() {
					// A failed download is reported with the fixed code 404.
					if (mListener != null)
						mListener.onADError(NativeBannerView.this, 404, "图片加载失败");
				}
			});

		}
	}

	/**
	 * Only notifies the listener; removing views is left to the caller or to the close handler.
	 */
	public void cancelAD() {
		if (mListener != null) {
			mListener.onADClosed(this);
		}
	}

	public static class ViewHolder {
		public PPSNativeView ppsNativeView;
		public ImageView icon;
		public ImageView close;
		public TextView app_name;
		public TextView desc;
	}

	public interface BannerADListener {
		void onADLoaded(NativeBannerView view);

		void onADError(NativeBannerView view, int error, String errorDetail);

		void onADClicked(NativeBannerView view);

		void onADPresent(NativeBannerView view);

		void onADClosed(NativeBannerView view);
	}

	/**
	 * Rounds to the nearest pixel for positive input, e.g. 55dp at density 2.75 gives 151.25 + 0.5
	 * = 151.75, truncated to 151.
	 */
	private int dip2px(float dip) {
		float density = mContext.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	class NativeAdLoadListener implements NativeAdListener {
		@Override
		public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
			Log.d("HuaweiNativeAgent", "onAdsLoaded, ad.size:" + ad.size());

			// Every ad in every non-empty list overwrites mAdData, so the last ad iterated is the
			// one kept.
			for (String s : ad.keySet()) {
				List<INativeAd> nativeAdList = ad.get(s);
				if (nativeAdList == null || nativeAdList.isEmpty()) {
					continue;
				}

				for (INativeAd nativeAd : nativeAdList) {
					Log.d("HuaweiNativeAgent", "onAdsLoaded, addAd, ad:" + nativeAd.getTitle());
					mAdData = nativeAd;
					mAdData.setAutoDownloadApp(true);
				}
			}

			// The no-data case goes through onAdFailed so the listener sees it as an ordinary load
			// error.
			if (mAdData == null) {
				onAdFailed(ADError.Error_Load_No_Data);
				return;
			}
			if (mListener != null) {
				mListener.onADLoaded(NativeBannerView.this);
			}
		}

		@Override
		public void onAdFailed(int i) {
			if (mListener != null)
				mListener.onADError(NativeBannerView.this, i, "");
		}
	}
}

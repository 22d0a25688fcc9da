/*
 * Shows a single native ad as a modal image dialog with a title, a label, an optional download
 * button and a close button. The constructor builds a NativeAdLoader for one slot, and
 * loadInProcess stores a DialogADListener and starts the load. When ads arrive,
 * NativeAdLoadListener keeps one in mAdData and calls addView, which builds rootContainer, fetches
 * the main image and reports onADLoaded once the image is in place. showAD must come after that:
 * it sizes a new Dialog from the screen and image dimensions and attaches rootContainer.
 * Dismissing the dialog in any way reports onADClosed.
 */
package com.norneVio.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.huawei.openalliance.ad.views.interfaces.OnClickActionListener;
import com.norneVio.ADError;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.List;
import java.util.Map;

public class NativeDialogView {
	private static final String TAG = "HuaweiNativeAgent";

	/**
	 * Static, so the flag read by the latest constructor is shared by all instances and passed to
	 * loadAds.
	 */
	private static boolean IS_TEST = false;
	/**
	 * Passed unchanged as the first argument of loadAds.
	 */
	private static final int DEVICE_TYPE = 4;

	private Context mContext;
	private INativeAdLoader adLoader;
	/**
	 * Set by NativeAdLoadListener; addView and showAD require it to be non-null and to have at
	 * least one image info.
	 */
	private INativeAd mAdData;
	private boolean mIsReady = false;
	private DialogADListener mListener = null;
	/**
	 * Set to true when the download button reports a valid click action, and never reset here.
	 */
	public boolean downBtnClickFlag = false;

	private Dialog dialog;
	private PPSNativeView rootContainer;
	private ImageView mCloseImgView;
	private FrameLayout btn_close_container;
	private ImageView mAdLogoImgView;

	/**
	 * Returns false while no ad has been received.
	 */
	public boolean getAdDataIsClicked(){
		if(this.mAdData != null) {
			return this.mAdData.isClicked();
		}
		return false;
	}

	public NativeDialogView(Context c, String appid, String codeid) {
		this.mContext = c;
		IS_TEST = SettingsUtil.getMetaDataBooleanFromAppication(mContext, "HUAWEI_AD_IS_TEST");

		// The manifest meta-data flag swaps the caller's slot id for a fixed test slot id.
		if (IS_TEST)
			codeid = "u7m3hc4gvm";

		if (adLoader == null)
			adLoader = new NativeAdLoader(mContext, new String[] { codeid });
		adLoader.setListener(new NativeAdLoadListener());
	}

	private void addView() {
		Log.d(TAG, "NativeDialogView addView");
		
		// loading layout
		rootContainer = (PPSNativeView) LayoutInflater.from(mContext).inflate(R.layout.native_img_dialog, null);

		// get views
		final ImageView picView = (ImageView) rootContainer.findViewById(R.id.img_pic);
		TextView titleView = (TextView) rootContainer.findViewById(R.id.tv_title);
		TextView labelView = (TextView) rootContainer.findViewById(R.id.tv_lable);
		AppDownloadButton downButton = (AppDownloadButton) rootContainer.findViewById(R.id.ad_download_btn);
		mCloseImgView = (ImageView) rootContainer.findViewById(R.id.btn_close);
		// Dismissing triggers the dialog's dismiss listener, which reports onADClosed.
		mCloseImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) dialog.dismiss();
			}
		});
		btn_close_container = (FrameLayout) rootContainer.findViewById(R.id.btn_close_container);
		// Giving the area an OnClickListener makes it clickable, so taps around the close icon are
		// consumed there and do not reach the ad root's handlers.
		btn_close_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The image must exist with a non-null, non-empty URL; otherwise an error is reported
		// instead of onADLoaded, although the rest of the view is still built.
		if (!mAdData.getImageInfos().isEmpty() && mAdData.getImageInfos().get(0).getUrl() != null
				&& !mAdData.getImageInfos().get(0).getUrl().equals("")) {
			Log.d(TAG, "url=" + mAdData.getImageInfos().get(0).getUrl());
			new NormalLoadPictrue().getPicture(mAdData.getImageInfos().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {
				@Override
				public void onLoaded(Bitmap bm) {
					picView.setImageBitmap(bm);
					if(mListener != null) {
						// onADLoaded fires only after the bitmap is set, so a listener that calls
						// showAD here gets a dialog with its image.
						mListener.onADLoaded(NativeDialogView.this);							
					}
				}

				@Override
				public void onFail() {
					if(mListener!= null)
						mListener.onADError(NativeDialogView.this, 404, "图片加载失败");
				}
			});
		} else {
			Log.d(TAG, "img url=null");
			if(mListener != null)
				mListener.onADError(NativeDialogView.this, ADError.Error_Img_Url_is_Empty, ADError.Error_Img_Url_is_Empty_String);
		}

		// register data and native view for AppDownloadButton
		rootContainer.register(mAdData);

		// register AppDownloadButton
		if (rootContainer.register(downButton)) {
			downButton.setVisibility(View.VISIBLE);
			downButton.refreshStatus();
			downButton.setClickActionListener(new OnClickActionListener() {
				@Override
				public void onClickActionValid(AppDownloadButton button) {
					downBtnClickFlag = true;
				}
				@Override
				public void onClickActionFailed(AppDownloadButton button) {
				}
				@Override
				public void onLeftAdPage(AppDownloadButton button) {					
				}
			});
		} else if (rootContainer.register(downButton)) {
			downButton.setVisibility(View.VISIBLE);
			downButton.refreshStatus();
			downButton.setClickActionListener(new OnClickActionListener() {
				@Override
				public void onClickActionValid(AppDownloadButton button) {
					downBtnClickFlag = true;
				}
				@Override
				public void onClickActionFailed(AppDownloadButton button) {
				}
				@Override
				public void onLeftAdPage(AppDownloadButton button) {
				}
			});
		} else {
			downButton.setVisibility(View.GONE);
		}

		rootContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Every ACTION_DOWN on the root is reported as a click, and returning false leaves
				// the gesture to the ad view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mListener != null) {
						mListener.onADClicked(NativeDialogView.this);
					}
				}
				// return false to hand in the click event back to the parent
				return false;
			}
		});

		// A null title or label is shown as empty text.
		titleView.setText(null != mAdData.getTitle() ? mAdData.getTitle() : "");
		labelView.setText(null != mAdData.getLabel() ? mAdData.getLabel() : "");
	}

	/**
	 * The listener is stored before loading so load and image callbacks can reach it.
	 */
	public void loadInProcess(DialogADListener listener) {
		mListener = listener;
		if (adLoader != null) {
			adLoader.loadAds(DEVICE_TYPE, IS_TEST);
		}
	}

	public void showAD(Activity activity) {
		Log.d(TAG, "showAD");

		// Each call builds a new Dialog; the field is replaced, so cancelAD acts only on the
		// latest one.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		Window window = dialog.getWindow();
		if (window != null)
			window.setBackgroundDrawableResource(R.drawable.native_border);
		// Only the close button or cancelAD dismisses the dialog, and both lead to the onADClosed
		// callback below.
		dialog.setCanceledOnTouchOutside(false); // 点击外部不消失
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mListener != null) {
					mListener.onADClosed(NativeDialogView.this);
				}
			}
		});

		RelativeLayout.LayoutParams params;
		// In portrait the width is 90% of the screen width, and the height is the image scaled to
		// that width plus 69dp for the text and button area. For example, a 1080x2340 screen and a
		// 1280x720 image at density 3 give width 972 and height 546 + 207 = 753.
		if (NativeDialogView.getScreenWidth(mContext) < NativeDialogView.getScreenHeight(mContext)) {
			int width = (int) (NativeDialogView.getScreenWidth(mContext) * 0.9);
			int height = (width * mAdData.getImageInfos().get(0).getHeight() / mAdData.getImageInfos().get(0).getWidth()
					+ NativeDialogView.dpToPx(69));
			params = new RelativeLayout.LayoutParams(width, height);
		} else {
			// In landscape the height is 90% of the screen height, and the width keeps the image
			// aspect over the height left after 69dp. For example, a 2340x1080 screen and a
			// 1280x720 image at density 3 give height 972 and width (972 - 207) * 1280 / 720 =
			// 1360.
			int height = (int) (NativeDialogView.getScreenHeight(mContext) * 0.9);
			int width = ((height - NativeDialogView.dpToPx(69)) * mAdData.getImageInfos().get(0).getWidth()) / mAdData.getImageInfos().get(0).getHeight();
			params = new RelativeLayout.LayoutParams(width, height);
		}

		// A view can have only one parent, so a rootContainer still attached to an earlier dialog
		// is detached before it is reused.
		if (rootContainer.getParent() != null)
			((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
		window.addContentView(rootContainer, params);
		if (mListener != null) {
			// onADPresent is sent before dialog.show(), not after the dialog appears.
			mListener.onADPresent(this);
		}
		dialog.show();
	}

	public void cancelAD() {
		if(dialog != null) dialog.dismiss();
	}

	/**
	 * Uses the system display metrics rather than the caller's context, rounding, e.g. 69dp at
	 * density 3 gives 207.
	 */
	public static int dpToPx(float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
	}

	public static int getScreenHeight(Context context) {
		// Reads the default display's metrics through WindowManager; getScreenWidth below does the
		// same for the width.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public interface DialogADListener {
		void onADLoaded(NativeDialogView view);

		void onADError(NativeDialogView view, int error, String errorDetail);

		void onADClicked(NativeDialogView view);

		void onADPresent(NativeDialogView view);

		void onADClosed(NativeDialogView view);
	}

	class NativeAdLoadListener implements NativeAdListener {
		@Override
		public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
			Log.d(TAG, "onAdsLoaded, ad.size:" + ad.size());

			for (String s : ad.keySet()) {
				List<INativeAd> nativeAdList = ad.get(s);
				if (nativeAdList == null || nativeAdList.isEmpty()) {
					continue;
				}

				for (INativeAd nativeAd : nativeAdList) {
					Log.d(TAG, "onAdsLoaded, addAd, ad:" + nativeAd.getTitle());
					// Every ad in every non-empty list overwrites mAdData, so the last one
					// iterated is shown.
					mAdData = nativeAd;
					mAdData.setAutoDownloadApp(true);
				}
			}

			// mAdData keeps any earlier ad, so this error is reported only when no ad has been
			// received at all.
			if (mAdData == null) {
				onAdFailed(ADError.Error_Load_No_Data);
				return;
			}
			// The view is built right away, and the listener hears onADLoaded only later, from the
			// image callback in addView.
			addView();
		}

		@Override
		public void onAdFailed(int errorCode) {
			Log.e(TAG, "fail to load ad, errorCode is:" + errorCode);
			if (mListener != null) {
				mListener.onADError(NativeDialogView.this, errorCode, "");
			}
		}
	}
}

/*
 * Loads Huawei native ads and shows them as an interstitial dialog, a banner view, a full-screen
 * video activity or an inline "msg" view. loadNativeAD keeps the first returned ad in
 * nativeAdArray under the ADParam id. Each open method looks the ad up there and reports openFail
 * when it is absent, and the close paths remove it, so a new load is needed before the next open.
 * For msg ads the load also inflates and fills a PPSNativeView kept in msgViewArray, which openMsg
 * later sizes from the width/x/y values and adds to the container. onPause schedules closing of
 * the dialog and the msg view after 500 ms unless onResume cancels it first.
 */
package com.brilavan.huawei.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.PictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.huawei.widget.HwNativeBannerView;
import com.brilavan.huawei.widget.HwNativeDialogView;
import com.brilavan.huawei.widget.HwNativeVideoAdActivity;

import java.util.List;
import java.util.Map;

public class HuaweiNativeAgent {

	/**
	 * Banner view currently created; openBanner replaces it and closeBanner detaches it and sets
	 * it to null.
	 */
	private HwNativeBannerView mBannerAdview;
	private ADParam mBannerADParam;

	/**
	 * Prebuilt msg views keyed by ADParam id: loadMsg fills this, openMsg reads it and closeMsg
	 * removes the entry.
	 */
	private SparseArray<PPSNativeView> msgViewArray;
	// 已加载的原生广告，按 ADParam 的 id
	private SparseArray<INativeAd> nativeAdArray = new SparseArray<INativeAd>();

	/**
	 * Set by onPause so that onResume removes the pending close runnable only after a pause.
	 */
	private boolean isPaused;

	private Handler mHandler;
	/**
	 * Param of the msg ad last opened; non-null makes isMsgShowing true, and closeMsg resets it to
	 * null.
	 */
	private ADParam mMsgADParam;

	/**
	 * Dialog of the current interstitial; set to null in onADClosed so the pause runnable does not
	 * cancel a finished dialog.
	 */
	private HwNativeDialogView mNativeDialogView;
	/**
	 * Set by openBanner and cleared by closeBanner; openNativeBanner refuses to show while it is
	 * false.
	 */
	private boolean canOpenbanner;

	public static final String TAG = "HuaweiNativeAgent";

	/**
	 * 关闭原生广告dialog
	 */
	private Runnable closeNativeDialogRunnable = new Runnable() {
		@Override
		public void run() {
			// Either step may find nothing open: the dialog may be null, and closeMsg ignores a
			// null param.
			if (mNativeDialogView != null) {
				mNativeDialogView.cancelAD();
			}
			closeMsg(mMsgADParam);
		}
	};

	public HuaweiNativeAgent() {
		// The Handler binds to the looper of the constructing thread, so the agent has to be
		// created on a thread that has one.
		mHandler = new Handler();
		msgViewArray = new SparseArray<PPSNativeView>();
	}

	/********************** native load *********************/
	public void loadNativeAD(final ADParam adParam) {
		// The loader uses the current activity from SDKManager rather than a container; the same
		// activity is captured for inflating the msg view.
		final Activity activity = SDKManager.getInstance().getCurrentActivity();
		// Only one ad unit code is requested, so the result map is read back with that same code.
		INativeAdLoader nativeAdLoader = new NativeAdLoader(activity, new String[] { adParam.getCode() });

		nativeAdLoader.setListener(new NativeAdListener() {

			@Override
			public void onAdsLoaded(Map<String, List<INativeAd>> listAds) {
				List<INativeAd> nativeAds = listAds.get(adParam.getCode());
				// A missing or empty list, or a null first entry, counts as a failed load; only
				// the first ad is ever used.
				if (nativeAds == null || nativeAds.size() <= 0 || nativeAds.get(0) == null) {
					adParam.setStatusLoadFail("", "native ad data is null");
					LogUtil.i(TAG, "native ad data is null");
					return;
				}
				// Data loaded is reported before any status; for msg ads the final success or
				// failure comes later from the image download in loadMsg.
				adParam.onDataLoaded();
				final INativeAd nativeAd = nativeAds.get(0);
				// A later load for the same id replaces the stored ad.
				nativeAdArray.put(adParam.getId(), nativeAd);
				// The view is prebuilt only when both type and open type are "msg"; every other
				// type reports success at once.
				if ("msg".equals(adParam.getType()) && "msg".equals(adParam.getOpenType())) {
					loadMsg(activity, adParam, nativeAd);
				} else {
					adParam.setStatusLoadSuccess();
				}
			}

			@Override
			public void onAdFailed(int errorCode) {
				LogUtil.i(TAG, "native ad load failed, errorCode = " + errorCode);
				adParam.setStatusLoadFail(errorCode + "", "native ad failed to load");
			}

		});

		// The request starts only after the listener is set, so both callbacks reach it.
		nativeAdLoader.loadAds(4, false);
	}

	public void openIntersitial(final ADParam adParam, ADContainer container) {
		LogUtil.d(TAG, "openIntersitial native Intersitial");
		final Activity ac = container.getActivity();
		// Requires an earlier successful loadNativeAD for the same id.
		INativeAd nativeAd = nativeAdArray.get(adParam.getId());
		if (nativeAd == null) {
			adParam.openFail("", "native ad is not loaded");
			return;
		}
		mNativeDialogView = new HwNativeDialogView(ac, nativeAd);

		mNativeDialogView.loadInProcess(new HwNativeDialogView.DialogADListener() {

			@Override
			public void onADError(int errorCode, String errMsg) {
				LogUtil.i(TAG, String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, errMsg));
				adParam.openFail(errorCode + "", errMsg);
			}

			@Override
			public void onADPresent() {
				LogUtil.i(TAG, "NativeIntersitial:onADPresent  id = " + adParam.getId());
				adParam.onADShow();
				adParam.openSuccess();
			}

			@Override
			public void onADClosed() {
				LogUtil.i(TAG, "NativeIntersitial:onADClosed  id = " + adParam.getId());
				// The ad is dropped on close, so the next interstitial needs a fresh load.
				nativeAdArray.remove(adParam.getId());
				adParam.setStatusClosed();
				mNativeDialogView = null;
			}

			@Override
			public void onADClicked() {
				LogUtil.i(TAG, "NativeIntersitial:onADClicked");
				adParam.onClicked();
			}

		});
		// Shown only after loadInProcess has registered the listener, so the present and error
		// callbacks are delivered.
		mNativeDialogView.showAD();
	}

	public void closeIntersitial(final ADParam adParam) {
		LogUtil.d(TAG, "closeIntersitial");
	}

	/********************** banner *********************/
	public void loadBanner(final ADParam adParam) {
		LogUtil.i(TAG, "Load native banner");
		// Banner ads share the generic load path; the result lands in nativeAdArray.
		loadNativeAD(adParam);
	}

	public void openBanner(final ADParam adParam, final ADContainer container) {
		// Set before the checks so openNativeBanner can pass; a later closeBanner clears it.
		canOpenbanner = true;
		mBannerADParam = adParam;
		LogUtil.i(TAG, "Open native banner");

		INativeAd nativeAd = nativeAdArray.get(adParam.getId());
		// A null container also fails the open, since the view needs the container's activity.
		if (nativeAd == null || container == null) {
			adParam.openFail("", "Can't show native banner");
			return;
		}
		mBannerAdview = new HwNativeBannerView(container.getActivity(), nativeAd, adParam);

		mBannerAdview.loadInProcess(new HwNativeBannerView.BannerADListener() {

			@Override
			public void onADError(int errorCode, String errMsg) {
				LogUtil.i(TAG, String.format("NativeBanner onADError, error code: %d, error msg: %s", errorCode, errMsg));
				adParam.openFail(errorCode + "", errMsg);
			}

			@Override
			public void onADPresent() {
				LogUtil.i(TAG, "NativeBanner:onADPresent");
				adParam.onADShow();
				adParam.openSuccess();
			}

			@Override
			public void onADClosed() {
				LogUtil.i(TAG, "NativeBanner:onADClosed");
				// A close coming from the view goes through closeBanner, which drops the ad and
				// reports closed.
				closeBanner(adParam);
			}

			@Override
			public void onADClicked() {
				adParam.onClicked();
			}

		});
		openNativeBanner(adParam, container);
	}

	// 展示原生广告
	private void openNativeBanner(final ADParam adParam, ADContainer container) {
		if (mBannerAdview != null && canOpenbanner) {
			// The view is added only when it has no parent, because Android throws when a view
			// that already has a parent is added again.
			if (mBannerAdview.getParent() == null) {
				container.addADView(mBannerAdview, "banner");
			}

			mBannerAdview.showAD();

		} else {
			adParam.openFail("", "Can't show native banner");
		}
	}

	public void closeBanner(final ADParam adParam) {
		// Accepts a null param: the view is still removed, but no ad is dropped and no status is
		// set.
		canOpenbanner = false;
		if (mBannerAdview != null) {
			UIConmentUtil.removeView(mBannerAdview);
			mBannerAdview.destroyDrawingCache();
			mBannerAdview = null;
		}
		if (adParam != null) {
			nativeAdArray.remove(adParam.getId());
			adParam.setStatusClosed();
		}
		LogUtil.i(TAG, "closeBanner -----------");
	}

	/********************** video *********************/

	public void loadVideo(final ADParam adParam) {
		LogUtil.i(TAG, "Load native video");
		loadNativeAD(adParam);
	}

	public void openVideo(final ADParam adParam, ADContainer container) {
		LogUtil.i(TAG, "Open native video  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
		Activity activity = container.getActivity();
		INativeAd nativeAd = nativeAdArray.get(adParam.getId());
		if (nativeAd == null) {
			adParam.openFail("", "native video is not loaded");
			return;
		}
		// Playback runs in a separate activity that gets the param and the ad as extras; the ad
		// stays in nativeAdArray here.
		Intent nativeVideoIntent = new Intent(activity, HwNativeVideoAdActivity.class);
		nativeVideoIntent.putExtra(HwNativeVideoAdActivity.AD_PARAM, adParam);
		nativeVideoIntent.putExtra(HwNativeVideoAdActivity.AD_DATA, nativeAd);
		activity.startActivity(nativeVideoIntent);
	}

	// close
	public void closeVideo(final ADParam adParam) {
		// Only the topmost activity is checked; if the video activity is not on top, nothing is
		// closed.
		Activity activity = CoreManager.getInstance().getCurrentActivity(); // 视频界面在广告的 Activity 之上
		if (activity instanceof HwNativeVideoAdActivity) {
			((HwNativeVideoAdActivity) activity).cancelAD();
		}

	}

	/********************** msg *********************/

	private void loadMsg(final Activity activity, final ADParam adParam, final INativeAd nativeAd) {
		// Inflated without a parent; its layout params are set later by openMsg.
		final PPSNativeView msgView = (PPSNativeView) LayoutInflater.from(activity).inflate(R.layout.hw_native_msg, null, false);
		PictureLoader netWorkPicture = new PictureLoader();

		// Three title layouts: icon plus title, title only with the icon hidden, or the whole
		// title row hidden when there is neither icon nor title.
		if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null) {
			String url = nativeAd.getIcon().getUrl() != null ? nativeAd.getIcon().getUrl() : "";
			((TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_tittle", "id", activity.getPackageName()))).setText(nativeAd.getTitle() != null ? nativeAd.getTitle() : "");
			final ImageView iconView = (ImageView) msgView.findViewById(activity.getResources().getIdentifier("img_icon", "id", activity.getPackageName()));
			// Icon loads asynchronously; on failure the icon stays empty and the load status is
			// unaffected.
			netWorkPicture.getPictureBitmap(activity, url, new PictureLoader.PictureBitmapListener() {
				@Override
				public void onLoadSuccess(String tag, Bitmap bmp) {
					iconView.setImageBitmap(bmp);
				}

				@Override
				public void onLoadFail(String tag, String error) {
				}
			});
		} else if (!TextUtils.isEmpty(nativeAd.getTitle())) {
			((TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_tittle", "id", activity.getPackageName()))).setText(nativeAd.getTitle() != null ? nativeAd.getTitle() : "");
			View iconView = msgView.findViewById(activity.getResources().getIdentifier("img_icon", "id", activity.getPackageName()));
			iconView.setVisibility(View.GONE);
		} else {
			LinearLayout titleLayout = ((LinearLayout) msgView.findViewById(activity.getResources().getIdentifier("ll_tittle", "id", activity.getPackageName())));
			titleLayout.setVisibility(View.GONE);
		}

		// An empty description hides its view; openMsg reads this visibility to choose its
		// margins.
		if (TextUtils.isEmpty(nativeAd.getDescription())) {
			View descView = msgView.findViewById(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName()));
			descView.setVisibility(View.GONE);
		} else {
			((TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName()))).setText((nativeAd.getDescription() != null ? nativeAd.getDescription() : ""));
		}

		// Without a first image URL the load fails and the view is never stored, so a later
		// openMsg finds nothing to show.
		if (nativeAd.getImageInfos() == null || nativeAd.getImageInfos().isEmpty() || nativeAd.getImageInfos().get(0) == null || nativeAd.getImageInfos().get(0).getUrl() == null) {
			adParam.setStatusLoadFail("", "image url is empty");
			return;
		}

		// Load success is reported only once the big image arrives, and only then are the ad and
		// the download button registered with the view.
		netWorkPicture.getPictureBitmap(activity, nativeAd.getImageInfos().get(0).getUrl(), new PictureLoader.PictureBitmapListener() {

			@Override
			public void onLoadSuccess(String tag, Bitmap bmp) {
				adParam.setStatusLoadSuccess();
				int bg_id = activity.getResources().getIdentifier("img_big", "id", activity.getPackageName());
				((ImageView) msgView.findViewById(bg_id)).setImageBitmap(bmp);
				msgView.register(nativeAd);

				final TextView tvAction = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_action", "id", activity.getPackageName()));
				tvAction.setText("点击下载");
				AppDownloadButton appButton = (AppDownloadButton) msgView.findViewById(activity.getResources().getIdentifier("app_DownloadButton", "id", activity.getPackageName()));
				msgView.register(appButton);
			}

			@Override
			public void onLoadFail(String tag, String error) {
				adParam.setStatusLoadFail("", error);
			}
		});

		// The close icon goes through closeMsg, which detaches the view and drops the ad.
		ImageView closeMsg = (ImageView) msgView.findViewById(activity.getResources().getIdentifier("close", "id", activity.getPackageName()));

		closeMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMsg(adParam);
			}
		});

		// Stored before the image download finishes, so openMsg can add the view while the big
		// image is still empty.
		msgViewArray.put(adParam.getId(), msgView);

		LogUtil.i(TAG, "Msg onADLoaded  success");
	}

	public void openMsg(final ADParam adParam, ADContainer container) {
		final Activity activity = container.getActivity();
		mMsgADParam = adParam;

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// -1 is kept when no width is given; it equals MATCH_PARENT for the content layout, and
		// with integer division most derived sizes become 0, for example -1*84/720 = 0.
		int with = -1, height = -1;

		String widthValue = adParam.getValue("width");
		// Each value must be non-null and numeric, or parseInt throws; the container height is
		// width + 3.
		if (widthValue.length() > 0) {
			with = Integer.parseInt(widthValue);
			containerParams.width = Integer.parseInt(widthValue);
			containerParams.height = Integer.parseInt(widthValue) + 3;
		}

		int x = -1, y = -1;
		String xValue = adParam.getValue("x");
		if (xValue.length() > 0)
			x = Integer.parseInt(xValue);

		// The y position is raised by the title height plus its gap; with a width of 720 these are
		// 84 and 6, so y moves up 90 px.
		int titleHeight = (with) * 28 * 3 / 720;// 标题高度
		int titleGap = (with) * 2 * 3 / 720;// 标题间距
		String yValue = adParam.getValue("y");
		if (yValue.length() > 0)
			y = Integer.parseInt(yValue) - (titleHeight + titleGap);

		containerParams.setMargins(x, y, -1, -1);
		LogUtil.i(TAG, "x=" + x + "  y=" + y + " with=" + containerParams.width + " height=" + containerParams.height);

		int tittle30dp = HuaweiNativeAgent.this.dip2px(activity, 30);// 30dp
		int mdesc20dp = HuaweiNativeAgent.this.dip2px(activity, 20);// 20dp
		int mdesc11dp = HuaweiNativeAgent.this.dip2px(activity, 11);// 11dp
		int mdesc10dp = HuaweiNativeAgent.this.dip2px(activity, 10);// 10dp
		// The button height is 110/598 of the width, for example 110 px at a width of 598.
		int tittlebuttonHeight = with * 110 / 598;// 按钮高度
		LogUtil.i(TAG, "width=" + with + "  height=" + height + " 30dp=" + tittle30dp + " 20dp=" + mdesc20dp + " 描述11dp=" + mdesc11dp + " 标题10dp=" + mdesc10dp + "  按钮高度:" + tittlebuttonHeight);

		PPSNativeView msgView = msgViewArray.get(adParam.getId());

		// With no prebuilt view (failed load or a non-msg type), nothing is added and no open
		// status is reported.
		if (msgView != null) { // 按宽度比例重新排布各子控件
			RelativeLayout rl_adView = (RelativeLayout) msgView.findViewById(activity.getResources().getIdentifier("rl_adContent", "id", activity.getPackageName()));
			rl_adView.setLayoutParams(new RelativeLayout.LayoutParams(with, RelativeLayout.LayoutParams.WRAP_CONTENT));

			// 描述
			TextView desc = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName()));
			int descMargin = 0;
			// A visible description gets a height of 84/720 and a text size of 33/720 of the
			// width; when it is hidden, descMargin (90/720 of width minus 10dp) shrinks the middle
			// block's top margin and enlarges its height.
			if (desc.getVisibility() == View.VISIBLE) {
				int desch = (with) * 28 * 3 / 720;// 描述高度
				int descgap = (with) * 2 * 3 / 720;// 描述内容与底部的偏移
				RelativeLayout.LayoutParams descParamsTemp = new RelativeLayout.LayoutParams(with, desch);
				descParamsTemp.bottomMargin = descgap;
				descParamsTemp.rightMargin = descParamsTemp.leftMargin = HuaweiNativeAgent.this.dip2px(activity, 10);
				desc.setLayoutParams(descParamsTemp);
				desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, with * 33 / 720);

			} else {
				descMargin = (with) * 30 * 3 / 720 - HuaweiNativeAgent.this.dip2px(activity, 10);
			}
			// 标题
			LinearLayout llTittle = (LinearLayout) msgView.findViewById(activity.getResources().getIdentifier("ll_tittle", "id", activity.getPackageName()));
			int titleMargin = 0;
			if (llTittle.getVisibility() == View.VISIBLE) {
				int tittlheight = (with * 18 * 3 / 720);
				// The title top is (84 + 426 + 12)/720 of the width, so 522 px at a width of 720,
				// which places it below the 426/720 image area.
				int tittletop = (with * 28 * 3 / 720 + (with * 426 / 720) + (with * 4 * 3 / 720));
				RelativeLayout.LayoutParams llTittleParamsTemp = new RelativeLayout.LayoutParams(with, tittlheight);
				llTittleParamsTemp.topMargin = tittletop;
				llTittleParamsTemp.rightMargin = llTittleParamsTemp.leftMargin = HuaweiNativeAgent.this.dip2px(activity, 10);

				llTittle.setLayoutParams(llTittleParamsTemp);
				TextView tvTittle = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_tittle", "id", activity.getPackageName()));
				tvTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, with * 30 / 720);

			} else {
				// With no title row, the space it would have taken (66/720 of the width minus
				// 10dp) is added to the middle block's height.
				titleMargin = (with) * 22 * 3 / 720 - HuaweiNativeAgent.this.dip2px(activity, 10);
			}

			// "点击下载"按钮
			TextView tvAction = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_action", "id", activity.getPackageName()));
			int llTitleParamsWidth = with / 2;
			int llTitleParamsHeight = tittlebuttonHeight;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(llTitleParamsWidth, llTitleParamsHeight);
			// The button height in px is converted to dp and then taken as 4/10;
			// setTextSize(float) treats the value as sp. For example, width 598 at density 2 gives
			// 110 px, then 55 dp, then size 22.
			int text_sixe = HuaweiNativeAgent.this.px2dip(activity, with * 110.0f / 598) * 4 / 10;
			tvAction.setTextSize(text_sixe);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			layoutParams.topMargin = with * 5 * 3 / 720;
			tvAction.setLayoutParams(layoutParams);

			int gapLayoutWidth = with;
			// The middle block is 426/720 of the width tall, plus the space freed by a hidden
			// description or title.
			int gapLayoutHeight = with * 426 / 720 + descMargin + titleMargin;
			RelativeLayout rlMiddle = (RelativeLayout) msgView.findViewById(activity.getResources().getIdentifier("rl_middle", "id", activity.getPackageName()));
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(gapLayoutWidth, gapLayoutHeight);
			layoutParams2.leftMargin = layoutParams2.rightMargin = HuaweiNativeAgent.this.dip2px(activity, 10);
			layoutParams2.topMargin = with * 30 * 3 / 720 - descMargin;
			rlMiddle.setLayoutParams(layoutParams2);
			msgView.setLayoutParams(containerParams);
			container.addADView(msgView, "msg");
			adParam.openSuccess();
			adParam.onADShow();

			msgView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A click is counted on ACTION_DOWN; returning false leaves the touch to the
					// native view's own handling.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						adParam.onClicked();
						LogUtil.i(TAG, "Msg clicked");
					}
					return false;
				}
			});
		}

	}

	public void closeMsg(final ADParam adParam) {
		if (adParam != null) {
			UIConmentUtil.removeView(msgViewArray.get(adParam.getId()));
			msgViewArray.remove(adParam.getId());
			nativeAdArray.remove(adParam.getId());
			adParam.setStatusClosed();
			// Clearing this makes isMsgShowing false and stops the pause runnable from acting on
			// this ad again.
			mMsgADParam = null;
		}
	}

	public void closeMsg() {
		closeMsg(mMsgADParam);
	}

	public boolean isMsgShowing() {
		return mMsgADParam != null;
	}

	/********************** life cycle *********************/
	public void onPause() {
		isPaused = true;
		// The delayed close runs unless onResume arrives within 500 ms and removes it.
		mHandler.postDelayed(closeNativeDialogRunnable, 500);
	}

	public void onResume() {
		if (isPaused) {
			isPaused = false;
			mHandler.removeCallbacks(closeNativeDialogRunnable);
		}
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; 30dp at density 2.75 gives
		// 82.5 + 0.5, so 83.
		return (int) (dpValue * scale + 0.5f);
	}

	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds px to the nearest dp the same way; 110 px at density 2 gives 55.
		return (int) (pxValue / scale + 0.5f);
	}

}

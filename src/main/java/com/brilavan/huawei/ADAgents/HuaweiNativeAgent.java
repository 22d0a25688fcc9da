package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.download.app.AppStatus;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.View.NativeBannerView;
import com.norneVio.View.NativeDialogView;
import com.norneVio.View.NativeVideoAdActivity;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.List;
import java.util.Map;

public class HuaweiNativeAgent {

	private FrameLayout mBannerAdContainer = null;
	private NativeBannerView mBannerAdview;
	private ADParam mBannerADParam;
	private Runnable mOpenBannerRunnable;

	private SparseArray<PPSNativeView> msgViewArray;
	private SparseArray<NativeDialogView> ndvSparseArray = new SparseArray<NativeDialogView>();

	private boolean isPaused;

	private Handler mOpenBannerHandler;
	private ADParam mMsgADParam;

	private NativeDialogView mNativeDialogView;
	private boolean canOpenbanner;

	public static final String TAG = "HuaweiNativeAgent";

	public static final String AGENTNAME = "HuaweiNative";

	/**
	 * 关闭原生广告dialog
	 */
	private Runnable closeNativeDialogRunnable = new Runnable() {
		@Override
		public void run() {
			if (mNativeDialogView != null) {
				mNativeDialogView.cancleAD();
			}

			boolean tempboolean = canOpenbanner;
			closeBanner(mBannerADParam);
			canOpenbanner = tempboolean;
			closeMsg(mMsgADParam);
		}
	};

	public HuaweiNativeAgent() {
		mOpenBannerHandler = new Handler();
		msgViewArray = new SparseArray<PPSNativeView>();
	}

	public void loadIntersitial(final Activity ac, final ADParam adParam) {
		VigameLog.d(TAG, "loadIntersitial native Intersitial");
		adParam.setStatusLoadSuccess();
	}

	public void openIntersitial(final Activity ac, final ADParam adParam) {
		VigameLog.d(TAG, "openIntersitial native Intersitial");
		final String appId = HuaweiADManager.getInstance().getAppId();
		final String slotId = adParam.getCode();
		VigameLog.i(TAG, "loadIntersitial: code = " + slotId);
		mNativeDialogView = new NativeDialogView(ac, appId, slotId);

		mNativeDialogView.loadInProcess(new NativeDialogView.DialogADListener() {

			@Override
			public void onADLoaded(NativeDialogView p) {
				VigameLog.i(TAG, "NativeIntersitial:onADLoaded  id = " + adParam.getId());
				adParam.setStatusLoadSuccess();
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				p.showAD(ac);
			}

			@Override
			public void onADError(NativeDialogView p, int errorCode, String arg1) {
				VigameLog.i(TAG, String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, arg1));
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
			}

			@Override
			public void onADPresent(NativeDialogView p) {
				VigameLog.i(TAG, "NativeIntersitial:onADPresent  id = " + adParam.getId());
				ADManager.getInstance().onADTJ(adParam, 1, 1);
				adParam.openSuccess();
			}

			@Override
			public void onADClosed(NativeDialogView p) {
				VigameLog.i(TAG, "NativeIntersitial:onADClosed  id = " + adParam.getId());
				adParam.setStatusClosed();
				mNativeDialogView = null;
			}

			@Override
			public void onADClicked(NativeDialogView p) {
				VigameLog.i(TAG, "NativeIntersitial:onADClicked");
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}

		});

	}

	public void closeIntersitial(final ADParam adParam) {
		VigameLog.d(TAG, "closeIntersitial");
	}

	/********************** banner *********************/
	public void loadBanner(final Activity activity, final ADParam adParam) {
		if (mBannerAdContainer == null) {
			mBannerAdContainer = new FrameLayout(activity);
			activity.addContentView(mBannerAdContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		}
		adParam.setStatusLoadSuccess();
		VigameLog.i(TAG, "Load native banner");

	}

	public void openBanner(final Activity activity, final ADParam adParam) {
		canOpenbanner = true;
		mBannerADParam = adParam;
		VigameLog.i(TAG, "Open native banner");

		final String appId = HuaweiADManager.getInstance().getAppId();
		final String slotId = adParam.getCode();

		if (mBannerAdview == null) {
			mBannerAdview = new NativeBannerView(activity, appId, slotId, adParam, mBannerAdContainer);
		}

		mBannerAdview.loadInProcess(new NativeBannerView.BannerADListener() {

			@Override
			public void onADLoaded(NativeBannerView p) {
				VigameLog.i(TAG, "NativeBanner:onADLoaded");
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				if (adParam.getStatus() == ADParam.ADItemStaus_Closed) {
					return;
				}
				openNativeBanner(adParam);
			}

			@Override
			public void onADError(NativeBannerView p, int errorCode, String arg1) {
				VigameLog.i(TAG, String.format("NativeBanner onADError, error code: %d, error msg: %s", errorCode, arg1));
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
				adParam.openFail();
			}

			@Override
			public void onADPresent(NativeBannerView p) {
				VigameLog.i(TAG, "NativeBanner:onADPresent");
				ADManager.getInstance().onADTJ(adParam, 1, 1);
				adParam.openSuccess();
			}

			@Override
			public void onADClosed(NativeBannerView p) {
				VigameLog.i(TAG, "NativeBanner:onADClosed");
			}

			@Override
			public void onADClicked(NativeBannerView p) {
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}

		});

		if (mOpenBannerRunnable == null) {
			mOpenBannerRunnable = new Runnable() {

				@Override
				public void run() {
					openBanner(activity, adParam);
				}
			};
		}
		mOpenBannerHandler.postDelayed(mOpenBannerRunnable, 30000);
	}

	// 展示原生广告
	private void openNativeBanner(final ADParam adParam) {
		if (mBannerAdContainer != null && mBannerAdview != null && canOpenbanner) {
			setBannerLayoutParam(adParam);
			if (mBannerAdview.getParent() == null) {
				mBannerAdContainer.addView(mBannerAdview);
			}

			mBannerAdview.showAD();

		} else {
			adParam.openFail();
			ADManager.getInstance().onADTJ(adParam, 0, 0);
		}
	}

	private void setBannerLayoutParam(ADParam adParam) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBannerAdContainer.getLayoutParams();

		int x = -1, y = -1;
		String xValue = adParam.getValue("x");
		if (xValue.length() > 0)
			x = Integer.parseInt(xValue);
		String yValue = adParam.getValue("y");
		if (yValue.length() > 0)
			y = Integer.parseInt(yValue);
		params.setMargins((int) x, (int) y, -1, -1);
		if (x == -1)
			params.gravity = Gravity.CENTER_HORIZONTAL;
		if (y == -1)
			params.gravity = Gravity.BOTTOM;
		VigameLog.d(TAG, " x==" + x + "  y==" + y);
		mBannerAdContainer.setLayoutParams(params);
	}

	public void closeBanner(final ADParam adParam) {
		canOpenbanner = false;
		if (mBannerAdContainer != null) {
			mBannerAdContainer.removeAllViews();
		}
		if (mBannerAdview != null) {
			mBannerAdview.cancleAD();
			mBannerAdview.destroyDrawingCache();
		}
		mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);
		VigameLog.i(TAG, "closeBanner -----------");
	}

	/********************** video *********************/

	public void loadVideo(final ADParam adParam) {
		adParam.setStatusLoadSuccess();
		VigameLog.i(TAG, "Load native video");

	}

	public void openVideo(final Activity activity, final ADParam adParam) {
		VigameLog.i(TAG, "Open native video  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());

		Intent nativeVideoIntent = new Intent(activity, NativeVideoAdActivity.class);
		nativeVideoIntent.putExtra("appid", HuaweiADManager.getInstance().getAppId());
		String slotId = "";
		if (!TextUtils.isEmpty(adParam.getCode())) {
			slotId = adParam.getCode().trim();
		}
		nativeVideoIntent.putExtra("code", slotId);
		nativeVideoIntent.putExtra("adparam", adParam);
		activity.startActivity(nativeVideoIntent);
	}

	// close
	public void closeVideo(final ADParam adParam) {
		if (NativeVideoAdActivity.getInstant() != null) {
			NativeVideoAdActivity.getInstant().cancleAD();
		}

	}

	/********************** msg *********************/

	public void loadMsg(final Activity activity, final ADParam adParam) {
		INativeAdLoader nativeAdLoader = new NativeAdLoader(activity, new String[] { adParam.getCode() });

		nativeAdLoader.setListener(new NativeAdListener() {

			@Override
			public void onAdsLoaded(Map<String, List<INativeAd>> listAds) {
				List<INativeAd> nativeAds = listAds.get(adParam.getCode());
				if (nativeAds == null || nativeAds.size() <= 0 || nativeAds.get(0) == null) {
					adParam.setStatusLoadFail();
					ADManager.getInstance().onADTJ(adParam, 0, 0);
					VigameLog.i(TAG, "Msg ad data is null");
					return;
				}
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				final INativeAd nativeAd = nativeAds.get(0);

				PPSNativeView msgView = (PPSNativeView) LayoutInflater.from(activity).inflate(R.layout.hw_native_msg, null, false);
				final AQuery aquery = new AQuery(msgView);

				if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null) {
					String url = nativeAd.getIcon().getUrl() != null ? nativeAd.getIcon().getUrl() : "";
					aquery.id(activity.getResources().getIdentifier("img_icon", "id", activity.getPackageName())).image(url);
				} else if (!TextUtils.isEmpty(nativeAd.getTitle())) {
					aquery.id(activity.getResources().getIdentifier("tv_tittle", "id", activity.getPackageName())).text(nativeAd.getTitle() != null ? nativeAd.getTitle() : "");
					View iconView = msgView.findViewById(activity.getResources().getIdentifier("img_icon", "id", activity.getPackageName()));
					iconView.setVisibility(View.GONE);
				} else {
					LinearLayout titleLayout = ((LinearLayout) msgView.findViewById(activity.getResources().getIdentifier("ll_tittle", "id", activity.getPackageName())));
					titleLayout.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(nativeAd.getDescription())) {
					View descView = msgView.findViewById(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName()));
					descView.setVisibility(View.GONE);
				} else {
					aquery.id(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName())).text((nativeAd.getDescription() != null ? nativeAd.getDescription() : ""));
				}

				if (nativeAd.getImageInfos() == null || nativeAd.getImageInfos().get(0) == null || nativeAd.getImageInfos().get(0).getUrl() == null) {
					adParam.setStatusLoadFail();
					return;
				}

				NormalLoadPictrue netWorkPicture = new NormalLoadPictrue();
				netWorkPicture.getPicture(nativeAd.getImageInfos().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {

					@Override
					public void onLoaded(Bitmap bmp) {
						adParam.setStatusLoadSuccess();
						int bg_id = activity.getResources().getIdentifier("img_big", "id", activity.getPackageName());
						aquery.id(bg_id).image(bmp);
						msgView.register(nativeAd);

						final TextView tvAction = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_action", "id", activity.getPackageName()));
						tvAction.setText("点击下载");
						AppDownloadButton appButton = (AppDownloadButton) msgView.findViewById(activity.getResources().getIdentifier("app_DownloadButton", "id", activity.getPackageName()));
						if (!ADManager.getInstance().getADStatus()) { // ad close
							tvAction.setBackgroundResource(activity.getResources().getIdentifier("native_msg_empty_button", "drawable", activity.getPackageName()));
							msgView.register(appButton);

							appButton.setButtonTextWatcher(new AppDownloadButton.ButtonTextWatcher() {
								@Override
								public CharSequence beforeTextChanged(CharSequence chars, AppStatus arg1) {
									VigameLog.i(TAG, "button Test:" + chars);
									tvAction.setText(chars == null || chars.length() == 0 ? "点击下载" : chars);
									return chars;
								}
							});
						}
						nativeAd.setAutoDownloadApp(true);
					}

					@Override
					public void onFail() {
						adParam.setStatusLoadFail();
					}
				});

				ImageView closeMsg = (ImageView) msgView.findViewById(activity.getResources().getIdentifier("close", "id", activity.getPackageName()));

				closeMsg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeMsg(adParam);
					}
				});

				msgViewArray.put(adParam.getId(), msgView);

				VigameLog.i(TAG, "Msg onADLoaded  success");

			}

			@Override
			public void onAdFailed(int errorCode) {
				VigameLog.i(TAG, "Msg load failed,");
				adParam.setStatusLoadFail();
				ADManager.getInstance().onADTJ(adParam, 0, 0);
			}

		});

		nativeAdLoader.loadAds(4, false);
	}

	public void openMsg(final Activity activity, final ADParam adParam) {
		mMsgADParam = adParam;

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int with = -1, height = -1;

		String widthValue = adParam.getValue("width");
		if (widthValue.length() > 0) {
			with = Integer.parseInt(widthValue);
			containerParams.width = Integer.parseInt(widthValue);
			containerParams.height = Integer.parseInt(widthValue) + 3;
		}

		int x = -1, y = -1;
		String xValue = adParam.getValue("x");
		if (xValue.length() > 0)
			x = Integer.parseInt(xValue);

		int titleHeight = (with) * 28 * 3 / 720;// 标题高度
		int titleGap = (with) * 2 * 3 / 720;// 标题间距
		String yValue = adParam.getValue("y");
		if (yValue.length() > 0)
			y = Integer.parseInt(yValue) - (titleHeight + titleGap);

		containerParams.setMargins(x, y, -1, -1);
		VigameLog.i(TAG, "x=" + x + "  y=" + y + " with=" + containerParams.width + " height=" + containerParams.height);

		int tittle30dp = HuaweiNativeAgent.this.dip2px(activity, 30);// 30dp
		int mdesc20dp = HuaweiNativeAgent.this.dip2px(activity, 20);// 20dp
		int mdesc11dp = HuaweiNativeAgent.this.dip2px(activity, 11);// 11dp
		int mdesc10dp = HuaweiNativeAgent.this.dip2px(activity, 10);// 10dp
		int tittlebuttonHeight = with * 110 / 598;// 按钮高度
		VigameLog.i(TAG, "width=" + with + "  height=" + height + " 30dp=" + tittle30dp + " 20dp=" + mdesc20dp + " 描述11dp=" + mdesc11dp + " 标题10dp=" + mdesc10dp + "  按钮高度:" + tittlebuttonHeight);

		PPSNativeView msgView = msgViewArray.get(adParam.getId());

		if (msgView != null) { // 按宽度比例重新排布各子控件
			RelativeLayout rl_adView = (RelativeLayout) msgView.findViewById(activity.getResources().getIdentifier("rl_adContent", "id", activity.getPackageName()));
			rl_adView.setLayoutParams(new RelativeLayout.LayoutParams(with, RelativeLayout.LayoutParams.WRAP_CONTENT));

			// 描述
			TextView desc = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_desc", "id", activity.getPackageName()));
			int descMargin = 0;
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
				int tittletop = (with * 28 * 3 / 720 + (with * 426 / 720) + (with * 4 * 3 / 720));
				RelativeLayout.LayoutParams llTittleParamsTemp = new RelativeLayout.LayoutParams(with, tittlheight);
				llTittleParamsTemp.topMargin = tittletop;
				llTittleParamsTemp.rightMargin = llTittleParamsTemp.leftMargin = HuaweiNativeAgent.this.dip2px(activity, 10);

				llTittle.setLayoutParams(llTittleParamsTemp);
				TextView tvTittle = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_tittle", "id", activity.getPackageName()));
				tvTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, with * 30 / 720);

			} else {
				titleMargin = (with) * 22 * 3 / 720 - HuaweiNativeAgent.this.dip2px(activity, 10);
			}

			// "点击下载"按钮
			TextView tvAction = (TextView) msgView.findViewById(activity.getResources().getIdentifier("tv_action", "id", activity.getPackageName()));
			int llTitleParamsWidth = with / 2;
			int llTitleParamsHeight = tittlebuttonHeight;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(llTitleParamsWidth, llTitleParamsHeight);
			int text_sixe = HuaweiNativeAgent.this.px2dip(activity, with * 110.0f / 598) * 4 / 10;
			tvAction.setTextSize(text_sixe);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			layoutParams.topMargin = with * 5 * 3 / 720;
			tvAction.setLayoutParams(layoutParams);

			int gapLayoutWidth = with;
			int gapLayoutHeight = with * 426 / 720 + descMargin + titleMargin;
			RelativeLayout rlMiddle = (RelativeLayout) msgView.findViewById(activity.getResources().getIdentifier("rl_middle", "id", activity.getPackageName()));
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(gapLayoutWidth, gapLayoutHeight);
			layoutParams2.leftMargin = layoutParams2.rightMargin = HuaweiNativeAgent.this.dip2px(activity, 10);
			layoutParams2.topMargin = with * 30 * 3 / 720 - descMargin;
			rlMiddle.setLayoutParams(layoutParams2);
			ADManager.getInstance().addView("msg", msgView, containerParams);
			adParam.openSuccess();
			ADManager.getInstance().onADTJ(adParam, 1, 1);

			msgView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						adParam.onClicked();
						VigameLog.i(TAG, "Msg clicked");
						ADManager.getInstance().onADTJ(adParam, 2, 1);
					}
					return false;
				}
			});
		}

	}

	public void closeMsg(final ADParam adParam) {
		if (adParam != null) {
			msgViewArray.remove(adParam.getId());
			ADManager.getInstance().closeAd("msg");
			adParam.setStatusClosed();
			mMsgADParam = null;
		}
	}

	/********************** life cycle *********************/
	public void onPause(Activity activity) {
		isPaused = true;
		if (mOpenBannerHandler != null && mOpenBannerRunnable != null) {
			mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);
		}
		mOpenBannerHandler.postDelayed(closeNativeDialogRunnable, 500);
	}

	public void onResume(Activity activity) {
		if (mOpenBannerHandler != null && mOpenBannerRunnable != null) {
			mOpenBannerHandler.postDelayed(mOpenBannerRunnable, 30000);
		}
		if (isPaused) {
			isPaused = false;
			if (mBannerADParam != null) {
				openBanner(activity, mBannerADParam);
			}
		}
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public void onDestroy(Activity activity) {
		if (mOpenBannerHandler != null) {
			if (mOpenBannerRunnable != null)
				mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);

			mOpenBannerHandler.removeCallbacks(closeNativeDialogRunnable);
		}
		if (mNativeDialogView != null && mNativeDialogView.getmAdDataIsClicked()) {
			mNativeDialogView.cancleAD();
		}

	}

}

/*
 * Shows a Huawei native ad as a borderless, transparent dialog whose size follows the ad image's
 * aspect ratio. The constructor builds the whole view at once and starts loading the image,
 * recording the outcome in picLoadStatus. The caller then sets a DialogADListener with
 * loadInProcess and calls showAD. showAD uses that status to report present or error, or to show
 * the dialog and let the image callback report present later. Every dismissal goes through
 * cancelAD, so onADClosed is reported once.
 */
package com.brilavan.huawei.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.huawei.openalliance.ad.views.interfaces.OnClickActionListener;
import com.brilavan.core.common.img.PictureLoader;

public class HwNativeDialogView extends Dialog {
    private final static String TAG = "Huawei_AD";
    private static final int DEVICE_TYPE = 4;
    private INativeAd mAdData;
    private DialogADListener mListener = null;
    private Context mContext;
    /**
     * Set by showAD after show(), so the image callback knows whether onADPresent must be sent now
     * or left to showAD.
     */
    private boolean isShowing;
    /**
     * Set when the download button accepts a click.
     */
    public boolean downBtnClickFlag = false;
    private FrameLayout btn_close_container;
    private ImageView mCloseImgView;
    private ImageView mAdLogoImgView;
    private Activity mActivity;
    private static boolean IS_TEST = false;
    /**
     * 0 while the image is loading, 1 when it loaded, 2 when there is no image or loading failed.
     */
    private int picLoadStatus = 0;

    public interface DialogADListener {
        void onADClicked();

        void onADPresent();

        void onADError(int code, String errMsg);

        void onADClosed();
    }

    /**
     * The context must be an Activity, or the cast below throws.
     */
    public HwNativeDialogView(Context context, INativeAd nativeAd) {
        super(context);
        // Requesting the no-title feature must happen before any content is added, so it runs
        // before addView.
        requestFeature();
        Window window = HwNativeDialogView.this.getWindow();
        if (window != null) {
            ColorDrawable color = new ColorDrawable();
            color.setColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(color);
        }

        this.setCanceledOnTouchOutside(false);

        mContext = context;
        mActivity = (Activity) context;
        mAdData = nativeAd;
        // Dismissing the dialog, for example with the back key, still routes through cancelAD and
        // reports onADClosed.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelAD();
            }
        });
        addView();
    }

    /**
     * Returns false when there is no ad data.
     */
    public boolean getAdDataIsClicked() {
        return mAdData != null ? mAdData.isClicked() : false;
    }

    /**
     * Runs inside the constructor, while mListener is still null, so errors found here reach no
     * listener; showAD reports them later through picLoadStatus 2.
     */
    private void addView() {

        Log.d(TAG, "NativeDialogView addView");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        PPSNativeView view = (PPSNativeView) inflater.inflate(R.layout.hw_native_plaque, null);

        final ImageView imgPic;

        TextView mTxtTitle;
        TextView mTxtlable;
        AppDownloadButton adBtn;
        int width, height;
        // With no image list, status becomes 2 and nothing is added to the window.
        if (mAdData.getImageInfos() == null || mAdData.getImageInfos().isEmpty()) {
            picLoadStatus = 2;
            return;
        }
        // Portrait keeps the image ratio plus 115dp for the text rows. For example, a 1080px-wide
        // screen gives width 972; a 600x300 image gives 972*300/600 = 486, and at density 3 adding
        // 345 gives height 831.
        if (getScreenWidth(mActivity) < getScreenHeight(mContext)) {
            width = (int) (getScreenWidth(mContext) * 0.9);
            height =
                width
                    * mAdData.getImageInfos().get(0).getHeight()
                    / mAdData.getImageInfos().get(0).getWidth()
                    + dpToPx(115);
        } else {
            // Landscape works from 90% of the screen height. A 1080px-tall screen gives 972; minus
            // 345 (115dp at density 3) leaves 627, and a 600x300 image gives width 627*600/300 =
            // 1254. Integer division truncates both sizes.
            height = (int) (getScreenHeight(mContext) * 0.9);
            width =
                (height - dpToPx(115))
                    * mAdData.getImageInfos().get(0).getWidth()
                    / mAdData.getImageInfos().get(0).getHeight();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        if (getWindow() != null) {
            getWindow().addContentView(view, layoutParams);
        }

        imgPic = view.findViewById(R.id.img_pic);
        mTxtTitle = view.findViewById(R.id.tv_title);
        mTxtlable = view.findViewById(R.id.tv_lable);
        adBtn = view.findViewById(R.id.ad_download_btn);
        mCloseImgView = view.findViewById(R.id.btn_close);
        mCloseImgView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        btn_close_container = view.findViewById(R.id.btn_close_container);
        // Swallows clicks around the close button
        btn_close_container.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        String url = mAdData.getImageInfos().get(0).getUrl();
        if (url != null && !mAdData.getImageInfos().get(0).getUrl().equals("")) {
            Log.d(TAG, "url=" + mAdData.getImageInfos().get(0).getUrl());
            PictureLoader loader = new PictureLoader();
            loader.getPictureBitmap(getContext(), mAdData.getImageInfos().get(0).getUrl(),
                new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String s, Bitmap bitmap) {
                        imgPic.setImageBitmap(bitmap);

                        // If the dialog is not showing yet, onADPresent is left to showAD, which
                        // checks picLoadStatus 1.
                        if (isShowing && mListener != null) {
                            mListener.onADPresent();
                        }
                        picLoadStatus = 1;
                    }

                    @Override
                    public void onLoadFail(String tag, String error) {
                        picLoadStatus = 2;
                        if (mListener != null) {
                            mListener.onADError(404, error);
                        }
                        // Dialog.isShowing() is used here, not the field, so an open dialog closes
                        // when its image fails.
                        if (isShowing()) {
                            cancelAD();
                        }
                    }
                });
        } else {
            picLoadStatus = 2;
            if (mListener != null) {
                mListener.onADError(404, "not have img");
            }
        }
        view.register(mAdData);

        // 需要单独绑定下载器
        if (view.register(adBtn)) {

            adBtn.setVisibility(View.VISIBLE);

            adBtn.refreshStatus();
            adBtn.setClickActionListener(
                new OnClickActionListener() {
                    @Override
                    public void onClickActionValid(AppDownloadButton appDownloadButton) {
                        downBtnClickFlag = true;
                    }

                    @Override
                    public void onClickActionFailed(AppDownloadButton appDownloadButton) {
                    }

                    @Override
                    public void onLeftAdPage(AppDownloadButton appDownloadButton) {
                    }
                });
        } else {
            adBtn.setVisibility(View.GONE);
        }
        // Clicks are reported on ACTION_DOWN, and returning false lets the ad view handle the
        // touch itself.
        view.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        if (mListener != null) {
                            if (mListener != null) {
                                mListener.onADClicked();
                            }
                        }
                    }
                    return false;
                }
            });

        // A null title or label becomes empty text.
        mTxtTitle.setText(mAdData.getTitle() != null ? mAdData.getTitle() : "");
        mTxtlable.setText(mAdData.getLabel() != null ? mAdData.getLabel() : "");
    }

    /**
     * Only stores the listener; the image load already started in the constructor.
     */
    public void loadInProcess(DialogADListener listener) {
        mListener = listener;
    }

    /**
     * Status 1 reports present before showing, and status 2 reports an error and never shows.
     * Status 0 shows at once, and the loader callback sends onADPresent when the image arrives.
     */
    public void showAD() {
        Log.d(TAG, "showAD");
        if(picLoadStatus==1){
            if(mListener!=null){
                mListener.onADPresent();
            }
        }else if(picLoadStatus==2){
            if(mListener!=null){
                mListener.onADError(-1,"not have img");
            }
            return;
        }
        this.show();
        isShowing = true;
    }

    /**
     * The dismiss listener is cleared before dismiss(), so onDismiss does not call cancelAD again
     * and onADClosed is sent once.
     */
    public void cancelAD() {
        if (mListener != null) {
            mListener.onADClosed();
        }
        this.setOnDismissListener(null);
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestFeature() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the system display density and rounds; 115dp at density 2.75 is 316.25, which rounds to
     * 316.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Full display height in pixels from the default display's metrics.
     */
    public static int getScreenHeight(Context context) {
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
}

/*
 * Hosts an H5 game in a full-screen WebView. onCreate sets up the WebView, loads the intent's
 * "url" extra, starts a local HttpService and polls the page's H5GetGameLoadStatus() until it
 * reports ready; toGame then swaps the splash image for the WebView. The page can also call
 * startGame, moreGame and exitGame through the "game_js_object" bridge. Back presses, page errors,
 * JS alerts and download requests each raise a dialog. Exits go through GameManager, and onDestroy
 * stops the local service.
 */
package com.brilavan.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.web.Defender;
import com.brilavan.game.service.HttpService;
import com.brilavan.integrate.game.manager.R;

import java.math.BigDecimal;

public class GameWebView extends Activity {

    static final String TAG = "GameWebView";
    /**
     * Message code for the load-status poll. Only one poll chain should be queued at a time.
     */
    private final int STATE_WHAT = 1;
    private WebView mWebView;
    /**
     * Holds the most recently built exit or error dialog; the cancel and retry handlers dismiss it
     * through this field.
     */
    private AlertDialog alertDialog = null;
    private ImageView splashImg;
    /**
     * Kept so the error dialog's retry button reloads the same page the intent asked for.
     */
    private String mUrl = "";
    private HttpService httpService;
    /**
     * Drives the readiness poll: the first message goes out 1000 ms after onCreate, then every 300
     * ms until the page reports ready.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the chain once the activity is destroyed, so no script runs on a torn-down
            // WebView.
            if (msg.what == STATE_WHAT && !isDestroyed()) {
                // Drops any pending duplicate so a late reschedule cannot start a second chain.
                mHandler.removeMessages(STATE_WHAT);
                String methodName = "javascript:H5GetGameLoadStatus()";
                mWebView.evaluateJavascript(methodName, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtil.d(TAG, "H5GetGameLoadStatus = " + value);
                        //如果状态等于1则游戏已准备好
                        if (value.equals("1")) {
                            // The callback value is JSON text, so a numeric 1 returned by the page
                            // arrives as "1". A missing function yields "null" and falls through
                            // to the retry below.
                            toGame();
                            mHandler.removeMessages(STATE_WHAT);
                        } else {
                            // There is no retry limit: polling goes on until the page reports
                            // ready or the activity is destroyed.
                            mHandler.sendEmptyMessageDelayed(STATE_WHAT, 300);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_webview);

        mWebView = (WebView) findViewById(R.id.game_webview);
        splashImg = (ImageView) findViewById(R.id.game_web_img);
        // The splash covers loading until toGame hides it.
        splashImg.setVisibility(View.VISIBLE);

        WebSettings webSetting = mWebView.getSettings();
        // JavaScript must be on for the evaluateJavascript poll and the game_js_object bridge.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Before API 21 this setting does not exist, so the check guards the call.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            webSetting.setSafeBrowsingEnabled(true);
        }

        // These clients decide how navigation, errors, alerts, file choosers and downloads behave;
        // see the inner classes below.
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new ConfirmDownloadListener());
        // Page scripts reach InJavaScriptLocalObj's annotated methods under this name.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "game_js_object");
        String url = getIntent().getStringExtra("url");
        mUrl = url;
        LogUtil.e(TAG, "url->" + url);

        mWebView.loadUrl(url);

        //本地服务：H5 页面查询当前页面、关闭 Activity、广告状态
        try {
            // The port comes from the "http_port" config value. A missing or non-numeric value
            // makes parseInt throw, which is caught here, so the game still runs without the
            // service.
            httpService = new HttpService(Integer.parseInt(ConfigVigame.getInstance().getValue("http_port")));
            httpService.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "HttpService not started", e);
        }

        //开启定时器，延时去调用完成 获取游戏H5状态通知，并隐去欢迎图片

        mHandler.sendEmptyMessageDelayed(STATE_WHAT, 1000);

        // From API 28 the window draws into the cutout only on tall screens. For example,
        // 1080x2340 gives 1080/2340 rounded to 0.5, which is below 0.8, so short-edge cutout mode
        // is set. A 1536x2048 tablet gives 0.75, which rounds half-up to 0.8, so the mode is left
        // unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            double rate = 1.0;
            // The short side is always divided by the long side, so the ratio stays at or below 1
            // in either orientation.
            if (width < height) {
                rate = countScale(width, height, 1);
            } else {
                rate = countScale(height, width, 1);

            }
            if (rate < 0.8) {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else {
            // Older versions get plain full screen and no cutout handling.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Sticky immersive mode hides the status and navigation bars; a swipe shows them
            // briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the port could not be parsed or the service could not be created.
        if (httpService != null) {
            httpService.stop();
        }
        super.onDestroy();
    }

    /**
     * Divides through BigDecimal and rounds half-up to scale decimals. For example,
     * countScale(1080, 2340, 1) gives 0.4615…, which becomes 0.5.
     */
    public double countScale(double d1, double d2, int scale) {
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Reached from the poll callback and from the page's startGame. Posting to the WebView moves
     * the view changes onto the UI thread, and repeated calls just set the same visibility again.
     */
    void toGame() {

        if (mWebView != null) {
            mWebView.post(new Runnable() {
                public void run() {
                    mWebView.setVisibility(View.VISIBLE);
                    splashImg.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Uses GameManager's own exit flow when it supports one; otherwise asks for confirmation
        // here.
        if (GameManager.getInstance().isSupportExit()) {
            GameManager.getInstance().openExitGame();
        } else {
            alertDialog = new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出游戏吗？")
                    .setIcon(R.drawable.app_icon)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            GameManager.getInstance().applicationExit();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    alertDialog.dismiss();
                                }
                            }).create();

            // Neither back nor an outside touch closes the dialog, so the user must choose a
            // button.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(TAG, "=onPageStarted=");
        }

        /**
         * Returning true stops the WebView from following the link, so the page stays on the
         * loaded game URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "=shouldOverrideUrlLoading=");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "=onPageFinished=");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(TAG, "WebResourceError=" + error);
            if (!request.isForMainFrame()) return; // 只有主页面加载失败才算进入游戏失败
            alertDialog = new AlertDialog.Builder(GameWebView.this).setTitle("失败").setMessage("进入游戏失败，请检查网络!")
                    .setIcon(R.drawable.app_icon)
                    .setPositiveButton("重进", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reloads the original intent URL, not whatever URL failed.
                            mWebView.loadUrl(mUrl);
                            alertDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining a retry exits the whole application.
                                    GameManager.getInstance().applicationExit();
                                }
                            }).create();

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        /**
         * Legacy callback used on older WebViews. It has no main-frame filter and shows the same
         * retry-or-exit dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError=" + description);
            alertDialog = new AlertDialog.Builder(GameWebView.this).setTitle("失败").setMessage("进入游戏失败，请检查网络!")
                    .setIcon(R.drawable.app_icon)
                    .setPositiveButton("重进", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mWebView.loadUrl(mUrl);
                            alertDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GameManager.getInstance().applicationExit();
                                }
                            }).create();

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d(TAG, "onReceivedTitle:title=" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            Log.d(TAG, "newProgress=" + newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Replaces the WebView's default alert with a localized dialog.
            Log.d(TAG, "onJsAlert:message=" + message);
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            String title = "提示";
            String btn = "确定";
            // Any language other than Chinese gets the English strings.
            if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                title = "Tips";
                btn = "confirm";
            }
            b.setTitle(title).setMessage(message).setPositiveButton(btn, null);
            // Consumes every key, including back, so only the button closes the dialog.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            b.setCancelable(false);
            AlertDialog alert = b.create();
            alert.show();
            // Confirmed right away, so the page's alert() returns without waiting for the user to
            // press the button.
            result.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser");
            // Returning true tells the WebView the request is handled; no chooser is opened here.
            return true;
        }
    }

    /**
     * Turns WebView download requests into a confirm dialog and hands confirmed URLs to
     * ApkDownloader.
     */
    private class ConfirmDownloadListener implements DownloadListener {

        Dialog downloadDialog;
        String downloadUrl;

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            showDownloadDialog(url);
        }

        private void doDownload(String linkUrl) {
            // Of the fields set on the Defender, only title and linkUrl feed the builder below.
            Defender downloadTask = new Defender();

            downloadTask.notiType = 0;
            downloadTask.openType = 0;
            downloadTask.installType = 1;
            if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                downloadTask.title = "应用下载";

            } else {
                downloadTask.title = "Downloading";
            }
            downloadTask.linkUrl = linkUrl;
            downloadTask.needParam = 0;
            ApkDownloader apkDownloader = ApkDownloader.getInstance(GameWebView.this);
            ApkDownloader.Builder builder = new ApkDownloader.Builder(downloadTask.linkUrl);
            // The timestamp gives each download a distinct description.
            builder
                    .setTitle(downloadTask.title)
                    .setDesc("fileName" + System.currentTimeMillis());
            apkDownloader.download(builder);
        }

        private void showDownloadDialog(String downloadUrl) {
            // Stored even when a dialog is already open, so confirming downloads the most recent
            // URL requested.
            this.downloadUrl = downloadUrl;
            // Only one confirm dialog exists at a time; further requests reuse it.
            if (downloadDialog == null) {

                String title = "提示";
                String message = "确认下载吗？";
                String positiveBtn = "确定";
                String negativeBtn = "取消";
                if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                    title = "Tips";
                    message = "Confirm the download?";
                    positiveBtn = "confirm";
                    negativeBtn = "cancle";
                }

                downloadDialog = new AlertDialog.Builder(GameWebView.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doDownload(ConfirmDownloadListener.this.downloadUrl);
                                // Every close path clears the field so the next request builds a
                                // fresh dialog.
                                downloadDialog = null;
                            }
                        })
                        .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadDialog = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // An outside touch is blocked, but back still cancels the dialog, so
                            // the field is cleared here too.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadDialog = null;
                            }
                        })
                        .show();
                // Set after show() because the builder has no option for this.
                downloadDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void startGame() {
            LogUtil.e(TAG, "--startGame--");
            // toGame posts its work to the WebView, so it can be called from the bridge thread.
            toGame();
        }

        @JavascriptInterface
        public void moreGame() {
            LogUtil.e(TAG, "--moreGame--");
            // Opening more games is left entirely to GameManager.
            GameManager.getInstance().openMoreGame();
        }

        @JavascriptInterface
        public void exitGame() {
            LogUtil.e(TAG, "--exitGame--");
            // JS 桥在 JavaBridge 线程回调，对话框须在 UI 线程创建
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same choice as onBackPressed: GameManager's exit flow if supported,
                    // otherwise a non-cancelable confirm dialog.
                    if (GameManager.getInstance().isSupportExit()) {
                        GameManager.getInstance().openExitGame();
                    } else {
                        alertDialog = new AlertDialog.Builder(GameWebView.this).setTitle("退出").setMessage("确定退出游戏吗？")
                                .setIcon(R.drawable.app_icon)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        GameManager.getInstance().applicationExit();
                                    }
                                })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                alertDialog.dismiss();
                                            }
                                        }).create();

                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            });
        }
    }
}

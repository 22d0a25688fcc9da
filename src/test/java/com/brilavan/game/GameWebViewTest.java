package com.brilavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.integrate.game.manager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {
    /**
     * Passed as the "url" extra. It is expected both as the first load and as the reload target.
     */
    static final String URL = "file:///android_asset/game/index.html";

    private ActivityController<GameWebView> controller;
    private GameWebView activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebView.class).putExtra("url", URL);
        controller = Robolectric.buildActivity(GameWebView.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.game_webview);
        shadowWebView = shadowOf(webView);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensPageAndBridgeReachesGameManager() throws Exception {
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        // The page stays hidden until it reports that it has loaded.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        GameWebView.InJavaScriptLocalObj bridge = (GameWebView.InJavaScriptLocalObj) shadowWebView.getJavascriptInterface("game_js_object");

        bridge.startGame();
        // startGame posts its view changes to the main looper. idle runs them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_web_img).getVisibility());

        bridge.moreGame();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The target comes from the "more_game_url" config value.
        assertEquals(Uri.parse(ConfigVigame.getInstance().getValue("more_game_url")), more.getData());

        // 页面从 JavaBridge 线程调用 exitGame
        Thread jsThread = new Thread(bridge::exitGame);
        jsThread.start();
        // join makes sure exitGame has posted its dialog before the looper is idled.
        jsThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The positive button both finishes the activity and kills the process. ShadowProcess
        // records the kill without doing it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** 页面报告 1 才进入游戏，否则 300ms 后再问 */
    @Test
    public void gameShowsOnlyWhenPageReportsLoaded() {
        // Advancing 1000 ms lets the first load-status poll run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("javascript:H5GetGameLoadStatus()", shadowWebView.getLastEvaluatedJavascript());
        // Any answer other than "1" keeps the game hidden and schedules another poll.
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Replaces the last evaluated script, so the check below proves that a new poll ran 300 ms
        // later.
        webView.evaluateJavascript("other()", null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("javascript:H5GetGameLoadStatus()", shadowWebView.getLastEvaluatedJavascript());
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void failedLoadOffersReloadOrExit() {
        // Errors from subframes are ignored, so no dialog appears.
        shadowWebView.getWebViewClient().onReceivedError(webView, request(false), null);
        assertNull(ShadowAlertDialog.getLatestDialog());

        shadowWebView.getWebViewClient().onReceivedError(webView, request(true), null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Loads a different page so that the check below shows the positive button loaded URL
        // again.
        webView.loadUrl("about:blank");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The older callback with an error code and failing URL must offer the same dialog. Its
        // negative button finishes the activity.
        shadowWebView.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** 用返回键关掉下载确认框后，下一次下载仍会询问 */
    @Test
    public void downloadAsksAgainAfterBackKey() {
        // The arguments are url, user agent, content disposition, mime type and content length.
        shadowWebView.getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Dismissing with back must not leave the download marked as asked, or the next download
        // would show no dialog.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        shadowWebView.getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * Only isForMainFrame varies. The other methods return fixed values.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

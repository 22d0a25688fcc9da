package com.brilavan.game.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brilavan.ad.common.ADManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.game.GameWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** GameWebView 在配置的 http_port 上开启本地服务，关闭时停止 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private ActivityController<GameWebView> game;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebView.class)
                .putExtra("url", "file:///android_asset/game/index.html");
        // setup is what starts the local server on the configured http_port.
        game = Robolectric.buildActivity(GameWebView.class, intent).setup();
    }

    @After
    public void close() {
        // stopsWithTheGame destroys the activity itself, so it is not destroyed a second time
        // here.
        if (!game.get().isDestroyed()) game.pause().stop().destroy();
    }

    /** Robolectric 不更新 ActivityThread 记录里的 paused，这里按系统的做法补上 */
    private static void setPaused(Activity activity, boolean paused) throws Exception {
        // Hidden fields: mActivities maps tokens to records, and each record holds its activity
        // and a paused flag. Only the record of the given activity is changed.
        Class<?> threadClass = Class.forName("android.app.ActivityThread");
        Field activities = threadClass.getDeclaredField("mActivities");
        activities.setAccessible(true);
        for (Object record : ((Map<?, ?>) activities.get(threadClass.getMethod("currentActivityThread").invoke(null))).values()) {
            Field activityField = record.getClass().getDeclaredField("activity");
            activityField.setAccessible(true);
            if (activityField.get(record) == activity) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                pausedField.setBoolean(record, paused);
            }
        }
    }

    private static JSONObject get(String path) throws Exception {
        // Reads the same http_port the service listens on.
        URL url = new URL("http://127.0.0.1:" + ConfigVigame.getInstance().getValue("http_port") + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Any answer other than 200 fails here, before the body is parsed as JSON.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void answersPageActivityAndAdStatus() throws Exception {
        JSONObject ad = get("/Adstatus?posName=video");
        assertEquals("video", ad.getString("posName"));
        // result follows the ad manager's real readiness, not a fixed value.
        assertEquals(ADManager.getInstance().isADReady("video"), ad.getBoolean("result"));

        assertTrue(get("/pageListen").getBoolean("result"));
        // While GameWebView itself is in front, getPage reports false.
        assertFalse(get("/getPage").getBoolean("result"));

        ActivityController<GameDemoActivity> demo = Robolectric.buildActivity(GameDemoActivity.class).setup();
        game.pause();
        // The record flag must be set as well, so that the demo activity counts as the one in
        // front.
        setPaused(game.get(), true);
        assertTrue(get("/pageListen").getBoolean("result"));
        JSONObject page = get("/getPage");
        assertEquals("GameDemoActivity", page.getString("pageName"));
        assertTrue(page.getBoolean("result"));
        // closeActivity refuses while the game's own activity is in front, and leaves it running.
        assertFalse(get("/closeActivity").getBoolean("result"));
        assertFalse(demo.get().isFinishing());

        demo.pause();
        setPaused(demo.get(), true);
        game.resume();
        setPaused(game.get(), false);
        // With GameWebView in front again, closeActivity answers true and finishes it.
        assertTrue(get("/closeActivity").getBoolean("result"));
        assertTrue(game.get().isFinishing());
    }

    /** 应用在后台、没有前台 Activity 时照常回答 */
    @Test
    public void answersWithNoActivityInFront() throws Exception {
        game.pause();
        setPaused(game.get(), true);
        assertFalse(get("/closeActivity").getBoolean("result"));
        assertFalse(get("/getPage").getBoolean("result"));
        assertFalse(game.get().isFinishing());
    }

    @Test
    public void stopsWithTheGame() throws Exception {
        get("/pageListen");
        game.pause().stop().destroy();
        try {
            get("/pageListen");
            throw new AssertionError("server still answers");
        } catch (ConnectException expected) {
        }
    }
}

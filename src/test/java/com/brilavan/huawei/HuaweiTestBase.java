package com.brilavan.huawei;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.huawei.ADAgents.HuaweiADManager;
import com.brilavan.huawei.ADAgents.HuaweiAgent;
import com.brilavan.huawei.util.HuaweiInitUtil;
import com.brilavan.huawei.util.HuaweiSP;
import com.brilavan.huawei.util.SettingsUtil;
import com.brilavan.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's ad part with the Huawei platform as the program joins it (CoreApplication, then an Activity),
 * with the stand-in servers (ad images on 127.0.0.1:18080/hwad) and each configured position
 * replaced by one that records what it reports.
 */
public abstract class HuaweiTestBase {
    private StandIns server;
    protected ActivityController<Activity> game;

    /** a position that records show, click, success, fail:code, loadfail:code and closed */
    public static class Rec extends ADParam {
        /**
         * Each entry is added before the super call, so the event is recorded even if the super
         * call throws.
         */
        public final List<String> events = new ArrayList<>();

        public Rec(int id, Map<String, String> values) {
            super(id, values);
        }

        @Override
        public void onADShow() {
            events.add("show");
            super.onADShow();
        }

        @Override
        public void onClicked() {
            events.add("click");
            super.onClicked();
        }

        @Override
        public void openSuccess() {
            events.add("success");
            super.openSuccess();
        }

        @Override
        public void openFail(String code, String msg, String platformCode, String platformMsg) {
            events.add("fail:" + code);
            super.openFail(code, msg, platformCode, platformMsg);
        }

        @Override
        public void setStatusLoadFail(String code, String msg) {
            events.add("loadfail:" + code);
            super.setStatusLoadFail(code, msg);
        }

        @Override
        public void setStatusClosed() {
            events.add("closed");
            super.setStatusClosed();
        }
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUpHuawei() throws Exception {
        // the singletons outlive one test's Application: no activity left from an earlier test, Huawei state anew
        noCurrentActivity();
        set(HuaweiADManager.class, "mHuaweiADManager", null);
        set(HuaweiInitUtil.class, "canInitSDk", true);
        ((List<?>) get(HuaweiInitUtil.class, "callBacks", null)).clear();
        set(HuaweiSP.class, "instance", null);
        set(SettingsUtil.class, "instance", null);
        set(HuaweiAgent.class, "bannerState", 0);
        // The app's order: attach the base context, then init; the position map is read only after
        // init.
        ADManager.getInstance().applicationAttachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        ADManager.getInstance().init();
        Map<Integer, ADParam> params = SDKManager.getInstance().getMAdParamMap();
        // Each position is swapped in place for a Rec with the same id and the same values map, so
        // its callbacks land in events.
        for (Map.Entry<Integer, ADParam> e : params.entrySet()) {
            e.setValue(new Rec(e.getKey(), (Map<String, String>) get(ADParam.class, "values", e.getValue())));
        }
        // Port 18080 may still be held by the previous test's server: retry every 500 ms, giving
        // up after 121 retries, about 60 s.
        for (int i = 0; server == null; i++) {
            try {
                server = new StandIns(18080, Utils.get_appkey());
            } catch (BindException busy) {
                if (i > 120) throw busy;
                Thread.sleep(500);
            }
        }
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Frees the port for the next test, which otherwise waits in the retry loop above.
        server.stop();
        noCurrentActivity();
    }

    private static void noCurrentActivity() throws Exception {
        Field current = CoreManager.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        current.set(CoreManager.getInstance(), null);
    }

    private static Object get(Class<?> c, String name, Object target) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** the game's activity; agreed: the privacy protocol was agreed on an earlier run */
    protected Activity start(boolean agreed) {
        // commit writes synchronously, so the value is stored before the activity starts and reads
        // it.
        if (agreed) RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("isAgreeProtocol", true).commit();
        game = Robolectric.buildActivity(Activity.class).setup();
        return game.get();
    }

    protected static Rec position(String name) {
        for (ADParam p : SDKManager.getInstance().getMAdParamMap().values()) {
            if (p.getPositionName().equals(name)) return (Rec) p;
        }
        // Fails the test when no configured position has this name.
        throw new AssertionError("no position " + name);
    }

    protected static Rec openLoaded(String name) throws InterruptedException {
        Rec p = position(name);
        idleUntil(() -> p.getStatus() == ADParam.ADItemStaus_LoadSuccess);
        ADManager.getInstance().openAD(name, null);
        return p;
    }

    /** runs posted work until the condition holds (images come over HTTP) */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s plus idle time; sleeping lets HTTP threads
        // deliver the images.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Asserting rather than returning makes a timeout fail the test.
        assertTrue(condition.getAsBoolean());
    }

    protected static void later(long ms) {
        // Unlike idleUntil, advances the main looper clock, running delayed work that falls due
        // within ms.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root included; the first match wins, and null means none.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    protected static void touch(View view) {
        // Sends ACTION_DOWN at (0, 0) only, with no ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}

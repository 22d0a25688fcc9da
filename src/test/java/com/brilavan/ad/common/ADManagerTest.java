package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.agent.BaseBannerAgent;
import com.brilavan.ad.agent.BaseMsgAgent;
import com.brilavan.ad.agent.BaseRewardVideoAgent;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.util.CommonUtils;
import com.brilavan.core.common.router.listener.NativeAdResponseLoadListener;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.track.TrackManager;
import com.fenvirix.appunion.sdk.newapi.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 广告：从启动读配置、按平台名创建适配器并加载，按广告位名查询、打开、关闭，原生模板渲染 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ADManagerTest.ShadowTrackManager.class, instrumentedPackages = "com.brilavan.track")
public class ADManagerTest {

    /** 记下广告统计事件："事件名 广告位名" */
    @Implements(TrackManager.class)
    public static class ShadowTrackManager {
        /**
         * This is static so the Robolectric shadow instances share it, and start() clears it
         * because it outlives each test.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void trackAdEvent(String eventName, HashMap<String, String> map) {
            // Entries look like "dnwx_ad banner", and tests match on these exact strings.
            events.add(eventName + " " + map.get("ad_pos"));
        }
    }

    /** 测试用平台适配器（名为 huawei），用框架自己的 BaseAdapter 分发到下面的代理 */
    public static class TestAdapter extends BaseAdapter {
        /**
         * The framework creates the adapter from its class name in ADAPTER_CLASSES, so tests reach
         * that instance only through this field.
         */
        static TestAdapter last;
        Activity initActivity;
        ADSourceParam source;

        public TestAdapter() {
            last = this;
            // BaseAdapter dispatches to these agents. No interstitial agent is set, so a plaque
            // position stays loading.
            baseMsgAgent = new TestMsgAgent();
            baseBannerAgent = new TestBannerAgent();
            baseRewardVideoAgent = new TestVideoAgent();
        }

        @Override
        public String getName() {
            // This must equal the platform value of the positions, which is how
            // getAdapterByName("huawei") and each position find this adapter.
            return "huawei";
        }

        @Override
        public boolean init(Activity activity) {
            initActivity = activity;
            return true;
        }

        @Override
        public void loadAdSource(ADSourceParam adSourceParam) {
            source = adSourceParam;
        }

        @Override
        public void checkAD(ADParam adParam) {
        }
    }

    static class TestMsgAgent extends BaseMsgAgent {
        @Override
        public void loadMsg(ADParam param) {
            NativeAdData data = new NativeAdData(param);
            data.setTitle("Title " + param.getPositionName());
            data.setDesc("Desc " + param.getPositionName());
            data.setButtonText("Go");
            // Every template is checked for this 320x200 image. The 45x30 logo has a 3:2 ratio,
            // which the logo width check relies on.
            data.setBigBitmap(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
            data.setAdLogo(Bitmap.createBitmap(45, 30, Bitmap.Config.ARGB_8888));
            onAdNativeDataLoaded(data);
        }

        @Override
        public void loadYuansMsg(ADParam param) {
            loadMsg(param);
        }

        @Override
        public void loadNatSplash(ADParam param) {
            loadMsg(param);
        }

        @Override
        public void closeMsg(ADParam param) {
        }
    }

    static class TestBannerAgent extends BaseBannerAgent {
        View bannerView;

        @Override
        public void loadBanner(ADParam param) {
            onAdLoaded(param, "banner ad");
        }

        @Override
        public void openBanner(ADParam param, ADContainer container) {
            bannerView = new View(container.getActivity());
            container.addADView(bannerView, "banner");
            onAdShow(param);
        }

        @Override
        public void closeBanner(ADParam param) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            onAdClose(param);
        }
    }

    static class TestVideoAgent extends BaseRewardVideoAgent {
        @Override
        public void loadRewardVideo(ADParam param) {
            onAdLoaded(param, "video ad");
        }

        @Override
        public void openRewardVideo(ADParam param) {
            onAdShow(param);
        }

        @Override
        public void closeRewardVideo(ADParam param) {
            onAdClose(param);
        }
    }

    /** 记下打开结果 */
    static class Result implements ADManager.OpenResultListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onResult(boolean success, String code, String msg) {
            // A failure records its code, e.g. "fail -2".
            results.add(success ? "ok" : "fail " + code);
        }
    }

    private ActivityController<Activity> controller;
    private Activity activity;

    @After
    public void finish() {
        // ADAPTER_CLASSES is static, so removing the test adapter keeps it from being created
        // outside this class.
        controller.pause().stop().destroy();
        SDKManager.ADAPTER_CLASSES.remove(TestAdapter.class.getName());
    }

    @Before
    public void start() {
        ShadowTrackManager.events.clear();
        SDKManager.ADAPTER_CLASSES.add(TestAdapter.class.getName());
        // 应用启动时 AdServiceImp 交给 ADManager 的三步，这次带上测试适配器
        Application app = RuntimeEnvironment.getApplication();
        ADManager.getInstance().applicationAttachBaseContext(app, app);
        ADManager.getInstance().applicationOnCreate(app);
        ADManager.getInstance().init();
        // The activity is created after init, and the adapter's init receives this activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startCreatesAdapterByNameAndLoadsEachPosition() {
        TestAdapter adapter = TestAdapter.last;
        assertSame(adapter, SDKManager.getInstance().getAdapterByName("huawei"));
        assertSame(activity, adapter.initActivity);
        assertEquals("10001", adapter.source.getAppId());
        assertEquals(10, SDKManager.getInstance().getMAdParamMap().size());
        ADManager ads = ADManager.getInstance();
        assertTrue(ads.isADReady("msg"));
        assertTrue(ads.isADReady("banner"));
        assertTrue(ads.isADReady("video"));
        // The positions map holds 10 positions, and only those with a matching agent reach the
        // ready state.
        assertFalse("no interstitial agent: still loading", ads.isADReady("plaque"));
        assertEquals(ADParam.ADItemStaus_Loading, SDKManager.getInstance().getADParam("plaque").getStatus());
        assertFalse(ads.isADReady("nope"));
        assertTrue(ShadowTrackManager.events.containsAll(java.util.Arrays.asList("dnwx_load_ad msg", "dnwx_loaded_ad msg", "dnwx_load_ad plaque")));
    }

    @Test
    public void openAndCloseByPositionName() {
        ADManager ads = ADManager.getInstance();
        // 横幅：交给适配器的 openAD，放进当前 Activity 的 banner 布局
        Result banner = new Result();
        assertTrue(ads.openAD("banner", banner));
        ViewGroup bannerLayout = SDKManager.getInstance().getLayout("banner");
        assertEquals(1, bannerLayout.getChildCount());
        assertSame(activity, ((ADContainer) SDKManager.getInstance().getADContainer(null)).getActivity());
        // An opened position stays not ready until it is closed. The reload after close is posted,
        // so it runs only when the main looper idles.
        assertFalse(ads.isADReady("banner"));
        assertTrue(ShadowTrackManager.events.contains("dnwx_ad banner"));
        ads.closeAD("banner");
        assertEquals(0, bannerLayout.getChildCount());
        assertEquals(Collections.singletonList("ok"), banner.results);
        ShadowLooper.idleMainLooper();
        assertTrue("loads the next ad after a close", ads.isADReady("banner"));

        // 原生 msg：经 NativeDispatch 渲染到当前 Activity，按名字关闭
        Result msg = new Result();
        assertTrue(ads.openAD("msg", msg));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View msgView = content.getChildAt(content.getChildCount() - 1);
        assertEquals("NewNativeMsgView", msgView.getClass().getSimpleName());
        assertEquals(ADParam.ADItemStaus_Opening, SDKManager.getInstance().getADParam("msg").getStatus());
        ads.closeAD("msg");
        assertNull(msgView.getParent());
        assertEquals(Collections.singletonList("ok"), msg.results);
        assertEquals(ADParam.ADItemStaus_Closed, SDKManager.getInstance().getADParam("msg").getStatus());
        ShadowLooper.idleMainLooper();
        assertTrue(ads.isADReady("msg"));

        // 没加载好的与不存在的广告位：失败交给调用方
        Result plaque = new Result();
        assertFalse(ads.openAD("plaque", plaque));
        // -2 means the position exists but is not loaded, and -1 means no position has that name.
        assertEquals(Collections.singletonList("fail -2"), plaque.results);
        Result nope = new Result();
        assertFalse(ads.openAD("nope", nope));
        assertEquals(Collections.singletonList("fail -1"), nope.results);
    }

    @Test
    public void videoSucceedsOnlyWithReward() {
        ADManager ads = ADManager.getInstance();
        Result first = new Result();
        assertTrue(ads.openAD("video", first));
        assertEquals(ADParam.ADItemStaus_Opening, SDKManager.getInstance().getADParam("video").getStatus());
        ads.closeAD("video");
        // A video closed without a reward reports "fail 0". Granting the reward before close turns
        // it into "ok".
        assertEquals(Collections.singletonList("fail 0"), first.results);

        // This lets the reload posted by the close run, so the second open finds the video loaded.
        ShadowLooper.idleMainLooper();
        Result second = new Result();
        assertTrue(ads.openAD("video", second));
        TestAdapter.last.baseRewardVideoAgent.onUserEarnedReward(SDKManager.getInstance().getADParam("video"));
        ads.closeAD("video");
        assertEquals(Collections.singletonList("ok"), second.results);
    }

    @Test
    public void delayedLoadDispatchesAfterTheDelay() {
        ADParam banner = SDKManager.getInstance().getADParam("banner");
        // The delay is in seconds. The status stays Loading until 2 s of main-looper time have
        // passed.
        TestAdapter.last.setDelayLoadAdTime(2);
        SDKManager.getInstance().loadAD(banner);
        assertEquals(ADParam.ADItemStaus_Loading, banner.getStatus());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, banner.getStatus());
    }

    @Test
    public void nativeAdServiceAnswersGivenPositionsOnly() {
        // Only position 7 has response data, so 8 falls through to loadFailed.
        NativeAd.putResponseData(7, "{\"title\":\"t\"}");
        final List<String> got = new ArrayList<>();
        NativeAdResponseLoadListener listener = new NativeAdResponseLoadListener() {
            @Override
            public void loadFailed(String msg) {
                got.add("fail");
            }

            @Override
            public void loadSuccess(String data) {
                got.add(data);
            }
        };
        CoreManager.getInstance().getNativeAdService().loadADResonseData(7, listener);
        CoreManager.getInstance().getNativeAdService().loadADResonseData(8, listener);
        assertEquals(java.util.Arrays.asList("{\"title\":\"t\"}", "fail"), got);
    }

    /** 平台代理交来的原生数据按 type/openType/subStyle 选模板，渲染、上报展示与点击、关闭 */
    @Test
    public void nativeDispatchRendersEachTemplate() {
        // Each row is type, openType, subStyle and expected view class. That makes 39 cases with
        // ids 100 to 138, clear of 300, 400 and 401.
        List<String[]> cases = new ArrayList<>();
        cases.add(new String[]{"msg", "icon", "0", "NativeIconView"});
        for (int s = 0; s <= 6; s++) cases.add(new String[]{"msg", "msg", "" + s, "NewNativeMsgView"});
        cases.add(new String[]{"msg", "banner", "5", "NewYearBannerView"});
        for (int s : new int[]{6, 7, 8}) cases.add(new String[]{"msg", "banner", "" + s, "NativeGifBannerView"});
        for (int s : new int[]{1, 2, 3, 4, 9}) cases.add(new String[]{"msg", "banner", "" + s, "MixNativeBannerView"});
        for (int s : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 24}) cases.add(new String[]{"msg", "plaque", "" + s, "NewNativePlaqueView"});
        for (int s : new int[]{16, 17, 18}) cases.add(new String[]{"msg", "plaque", "" + s, "NewYearPlaqueView"});
        cases.add(new String[]{"yuans", "msg", "0", "NewNativeYuansView"});
        cases.add(new String[]{"natSplash", "splash", "0", "NativeSplashView"});
        TestMsgAgent agent = new TestMsgAgent();
        int screenHeight = DeviceUtil.getDisplaySize(activity).getHeight();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup bannerLayout = SDKManager.getInstance().getLayout("banner");
        for (int i = 0; i < cases.size(); i++) {
            String[] c = cases.get(i);
            // A name unique to each case lets the event checks count only this case's events, e.g.
            // exactly one dnwx_self_ad.
            String name = "tpl" + i + " " + c[1] + " " + c[2];
            ADParam param = position(100 + i, name, c[0], c[1], c[2]);
            agent.loadMsg(param);
            Result result = new Result();
            param.setOpenListener(result);
            // The yuans ad asks for 300 px of height at 100 px above the bottom. It must be cut to
            // 100 px to stay on screen, e.g. on a 1920 px screen y is 1820 and the height becomes
            // 100.
            if (c[0].equals("yuans")) param.setValue("y", "" + (screenHeight - 100));
            // Dispatch looks the data up by id, so it must be stored first. Closing removes it
            // again.
            NativeDispachProxy.getInstance().putNativeData(param.getId(), SDKManager.getInstance().getNativeData(param));
            assertTrue(name, NativeDispachProxy.getInstance().dispatchNativeAd(param, null));

            // Banner templates are added to the banner layout, and all others go last in the
            // content view.
            ViewGroup parent = c[1].equals("banner") ? bannerLayout : content;
            View ad = parent.getChildAt(parent.getChildCount() - 1);
            assertEquals(name, c[3], ad.getClass().getSimpleName());
            // Mix banner style 9 shows neither texts nor the big image. Icon, gif banner and yuans
            // show the image without title and description.
            boolean bare = c[3].equals("MixNativeBannerView") && c[2].equals("9");
            boolean texts = !bare && !c[3].equals("NativeIconView") && !c[3].equals("NativeGifBannerView") && !c[3].equals("NewNativeYuansView");
            assertEquals(name, texts, hasText(ad, "Title " + name) && hasText(ad, "Desc " + name));
            assertEquals(name, !bare, hasImage(ad, 320, 200));
            View logo = find(ad, v -> v.getId() == R.id.img_logo);
            // The logo is 15 dp high and keeps its 3:2 ratio. At density 1 that is 15 * 3 / 2 = 22
            // px wide.
            if (logo != null) assertEquals(name, DipUtils.dip2px(activity, 15) * 3 / 2, logo.getLayoutParams().width);
            if (c[0].equals("yuans")) assertEquals("yuans kept on screen", 100, ad.getLayoutParams().height);
            assertEquals(name, ADParam.ADItemStaus_Opening, param.getStatus());
            assertEquals(name, 1, Collections.frequency(ShadowTrackManager.events, "dnwx_self_ad " + name));
            assertTrue(name, ShadowTrackManager.events.contains("dnwx_ad " + name));

            // Only a listener class whose name starts with NativeAdData's name counts, such as one
            // declared inside it, so template-only listeners are skipped.
            View clickView = find(ad, v -> shadowOf(v).getOnClickListener() != null
                    && shadowOf(v).getOnClickListener().getClass().getName().startsWith(NativeAdData.class.getName()));
            assertNotNull(name + " click view", clickView);
            clickView.performClick();
            assertTrue(name, ShadowTrackManager.events.contains("dnwx_clicked_ad " + name));

            View close = find(ad, v -> v.getId() == R.id.close_view || v.getId() == R.id.mix_img_close);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Templates without a close view are closed by position name.
            if (close != null) close.performClick();
            else NativeDispachProxy.getInstance().closeNativeAD(name);
            assertNull(name, ad.getParent());
            assertEquals(name, Collections.singletonList("ok"), result.results);
            assertEquals(name, ADParam.ADItemStaus_Closed, param.getStatus());
            assertNull(name, NativeDispachProxy.getInstance().getNativeDataById(param.getId()));
        }
        // The gif banner changes the banner layout's width while shown, and after it closes the
        // width must be MATCH_PARENT again.
        assertEquals("gif banner gives the banner layout its width back", ViewGroup.LayoutParams.MATCH_PARENT, bannerLayout.getLayoutParams().width);

        // 嵌入式：按 view_json 的区域放图片，按广告位关闭
        ADParam embedded = SDKManager.getInstance().getADParam("msg");
        // The image goes in a 200x120 area at the top left, and the click area is a 200x40 strip
        // right below it at y 120.
        embedded.setValue("view_json", "{\"showRect\":{\"x\":0,\"y\":0,\"w\":200,\"h\":120},\"clickRect\":[{\"x\":0,\"y\":120,\"w\":200,\"h\":40}]}");
        assertTrue(NativeDispachProxy.getInstance().openEmbeddedAd(SDKManager.getInstance().getNativeData(embedded), null));
        View ad = content.getChildAt(content.getChildCount() - 1);
        assertEquals("NativeEmbeddedAdView", ad.getClass().getSimpleName());
        assertTrue(hasImage(ad, 320, 200));
        NativeDispachProxy.getInstance().closeEmbeddedAd(embedded);
        assertNull(ad.getParent());

        // 不认识的类型：失败码 -19
        ADParam draw = position(300, "draw", "draw", "msg", "0");
        agent.loadMsg(draw);
        Result result = new Result();
        draw.setOpenListener(result);
        assertFalse(NativeDispachProxy.getInstance().dispatchNativeAd(draw, null));
        assertEquals(Collections.singletonList("fail -19"), result.results);
    }

    /** 应用名写成字面量时开屏照常显示；msg 的 y 超出屏幕报 -19；空 json 得到空表 */
    @Test
    public void oddInputShowsOrFailsPlainly() {
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // With no label resource, the app name comes from the literal label, which the splash must
        // still show.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Literal Game";
        ADParam splash = position(400, "splash", "natSplash", "splash", "0");
        ADParam msg = position(401, "low msg", "msg", "msg", "0");
        // y lies far below any screen, so the msg cannot be placed and reports -19.
        msg.setValue("y", "100000");
        Result result = new Result();
        msg.setOpenListener(result);
        for (ADParam p : new ADParam[]{splash, msg}) {
            new TestMsgAgent().loadMsg(p);
            NativeDispachProxy.getInstance().putNativeData(p.getId(), SDKManager.getInstance().getNativeData(p));
        }
        assertTrue(NativeDispachProxy.getInstance().dispatchNativeAd(splash, null));
        assertTrue(hasText(activity.findViewById(android.R.id.content), "Literal Game"));
        NativeDispachProxy.getInstance().dispatchNativeAd(msg, null);
        assertEquals(Collections.singletonList("fail -19"), result.results);
        assertTrue(CommonUtils.string2Map("{}").isEmpty());
    }

    /**
     * Platform "huawei" routes the position to TestAdapter. Each position asks for 300x300 at x
     * 10, y 40.
     */
    private static ADParam position(int id, String name, String type, String openType, String subStyle) {
        HashMap<String, String> values = new HashMap<>();
        values.put("name", name);
        values.put("type", type);
        values.put("openType", openType);
        values.put("subStyle", subStyle);
        values.put("platform", "huawei");
        values.put("code", "code" + id);
        values.put("x", "10");
        values.put("y", "40");
        values.put("width", "300");
        values.put("height", "300");
        return new ADParam(id, values);
    }

    interface Match {
        boolean test(View v);
    }

    /**
     * This is a depth-first search that checks the view itself first, returns the first match, and
     * returns null when nothing matches.
     */
    private static View find(View v, Match match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasText(View ad, String text) {
        return find(ad, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /**
     * This matches only an ImageView holding a BitmapDrawable whose bitmap is exactly w by h
     * pixels.
     */
    private static boolean hasImage(View ad, int w, int h) {
        return find(ad, v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == w
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getHeight() == h) != null;
    }
}

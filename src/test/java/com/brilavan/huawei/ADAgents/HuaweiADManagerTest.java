package com.brilavan.huawei.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.huawei.HuaweiTestBase;
import com.brilavan.huawei.widget.HwNativeBannerView;
import com.brilavan.huawei.widget.HwNativeVideoAdActivity;
import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.inter.AdSlots;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSNativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Each Huawei position type, from the start, opened by position name through the stand-in SDK. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiADManagerTest extends HuaweiTestBase {

    @Test
    public void splashShowsAndClosesOnClick() throws Exception {
        Activity activity = start(true);
        Rec splash = openLoaded("splash");
        idleUntil(() -> splash.events.contains("success"));
        assertEquals(Arrays.asList("show", "success"), splash.events);
        // Advancing the looper clock 600 ms runs delayed work posted by the click, so the close
        // and the layout removal are checked after it.
        touch(activity.findViewById(R.id.click_view));
        later(600);
        assertEquals(Arrays.asList("show", "success", "click", "closed"), splash.events);
        assertNull(activity.findViewById(R.id.huawei_splash_layout));
    }

    @Test
    public void coldStartSplashShowsTheGameSplashAfterTheAd() throws Exception {
        Activity activity = start(true);
        SDKManager.getInstance().getAdapterByName("huawei").openSplash("10001", "splash_code", "key", "");
        ViewGroup root = activity.findViewById(R.id.huawei_splash_layout);
        idleUntil(() -> root.findViewWithTag("hwad_body") != null);
        assertEquals("Ad splash_code", ((TextView) root.findViewWithTag("hwad_body")).getText().toString());
        // the 2 s load timer was stopped when the ad came
        later(AdSlots.SPLASH_MS - 100);
        assertNotNull(root.findViewWithTag("hwad_body"));
        // 700 ms more passes SPLASH_MS: the ad view goes and only the game's own splash is left as
        // the single child.
        later(700);
        assertNull(root.findViewById(R.id.pps_splash_view));
        assertEquals(1, root.getChildCount()); // the game's splash view, with the app's icon
        assertEquals(R.drawable.app_icon, shadowOf(find(root, ImageView.class).getDrawable()).getCreatedFromResId());
        // The game's splash is removed within a further 1500 ms, taking the whole splash layout
        // with it.
        later(1500);
        assertNull(activity.findViewById(R.id.huawei_splash_layout));
    }

    @Test
    public void interstitialShowsClicksAndCloses() throws Exception {
        Activity activity = start(true);
        Rec plaque = openLoaded("plaque");
        // Unlike the splash, an interstitial reports success before show.
        assertEquals(Arrays.asList("success", "show"), plaque.events);
        content(activity).findViewWithTag("hwad_body").performClick();
        content(activity).findViewWithTag("hwad_close").performClick();
        assertEquals(Arrays.asList("success", "show", "click", "closed"), plaque.events);
        assertNull(content(activity).findViewWithTag("hwad_body"));
    }

    @Test
    public void bannerShowsAndCloses() throws Exception {
        Activity activity = start(true);
        Rec banner = openLoaded("banner");
        idleUntil(() -> banner.events.contains("success"));
        PPSBannerView view = find(content(activity), PPSBannerView.class);
        assertNotNull(view);
        view.findViewWithTag("hwad_close").performClick();
        // No click was made, so the banner reports only show, success and closed.
        assertEquals(Arrays.asList("show", "success", "closed"), banner.events);
        assertNull(find(content(activity), PPSBannerView.class));
    }

    @Test
    public void bannerWithoutContainerAndVideoBeforeAgreementReportFailure() throws Exception {
        start(true);
        Rec banner = position("banner");
        idleUntil(() -> banner.getStatus() == ADParam.ADItemStaus_LoadSuccess);
        SDKManager.getInstance().getAdapterByName("huawei").openAD(banner, null);
        // Opening with null as the second argument fails at once with an empty code, so the event
        // is "fail:" and nothing else.
        assertEquals(Collections.singletonList("fail:"), banner.events);
        // the protocol is not agreed (yet): the video load fails rather than staying loading
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("isAgreeProtocol", false).commit();
        Rec video = position("video");
        new HuaweiAgent().loadVideo(video);
        assertEquals(Collections.singletonList("loadfail:"), video.events);
    }

    @Test
    public void rewardedVideoRewardsOnlyAWatchedVideo() throws Exception {
        Activity activity = start(true);
        Rec video = openLoaded("video");
        assertEquals(Collections.singletonList("show"), video.events);
        content(activity).findViewWithTag("hwad_body").performClick();
        // Advancing VIDEO_MS plays the video to its end; only then does closing report success
        // before closed.
        later(AdSlots.VIDEO_MS);
        content(activity).findViewWithTag("hwad_close").performClick();
        assertEquals(Arrays.asList("show", "click", "success", "closed"), video.events);

        // closed before the end: no reward; the closed position loads again
        video.events.clear();
        // openLoaded waits for LoadSuccess again, so this also proves the first close started a
        // new load.
        openLoaded("video");
        later(AdSlots.VIDEO_MS / 2);
        content(activity).findViewWithTag("hwad_close").performClick();
        // Half the length: an empty-code failure replaces success, and a toast is shown.
        assertEquals(Arrays.asList("show", "fail:", "closed"), video.events);
        assertEquals("视频未播放完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeBannerShowsClicksAndCloses() throws Exception {
        Activity activity = start(true);
        Rec banner = openLoaded("natBanner");
        idleUntil(() -> banner.events.contains("success"));
        HwNativeBannerView view = find(content(activity), HwNativeBannerView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        // touch sends only ACTION_DOWN, to the banner's first child.
        touch(view.getChildAt(0));
        view.findViewById(R.id.close).performClick();
        assertEquals(Arrays.asList("show", "success", "click", "closed"), banner.events);
        assertNull(find(content(activity), HwNativeBannerView.class));
    }

    @Test
    public void nativePlaqueShowsClicksAndClosesOnceWhenTheGamePauses() throws Exception {
        start(true);
        Rec plaque = openLoaded("natPlaque");
        idleUntil(() -> plaque.events.contains("success"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        touch(find(dialog.getWindow().getDecorView(), PPSNativeView.class));
        // the game leaves the screen: the dialog closes after 500 ms, reporting the close once
        game.pause();
        later(600);
        assertEquals(Arrays.asList("show", "success", "click", "closed"), plaque.events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nativeMsgShowsClicksAndCloses() throws Exception {
        Activity activity = start(true);
        Rec msg = openLoaded("msg");
        assertEquals(Arrays.asList("success", "show"), msg.events);
        PPSNativeView view = find(content(activity), PPSNativeView.class);
        // The message view is expected at exactly 600 px wide.
        assertEquals(600, view.getLayoutParams().width);
        // its picture came from the stand-in: /hwad/<slot>/image.png is 720 x 405
        assertEquals(405, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_big)).getDrawable()).getBitmap().getHeight());
        assertEquals("Ad msg_code", ((TextView) view.findViewById(R.id.tv_tittle)).getText().toString());
        touch(view);
        ADManager.getInstance().closeAD("msg");
        assertEquals(Arrays.asList("success", "show", "click", "closed"), msg.events);
        assertNull(find(content(activity), PPSNativeView.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdsWithoutImagesFailInsteadOfCrashing() throws Exception {
        Activity activity = start(true);
        // Same ad as the SDK returns for this slot, except that the image list is empty.
        INativeAd noImage = new AdSlots.NativeAd("no_image") {
            @Override
            public List<ImageInfo> getImageInfos() {
                return Collections.emptyList();
            }
        };
        // Private fields are reached by name, so renaming mHuaweiNativeAgent or nativeAdArray
        // breaks this test.
        Field f = HuaweiADManager.class.getDeclaredField("mHuaweiNativeAgent");
        f.setAccessible(true);
        HuaweiNativeAgent agent = (HuaweiNativeAgent) f.get(HuaweiADManager.getInstance());
        f = HuaweiNativeAgent.class.getDeclaredField("nativeAdArray");
        f.setAccessible(true);
        for (String name : Arrays.asList("natBanner", "natPlaque")) {
            Rec p = position(name);
            idleUntil(() -> p.getStatus() == ADParam.ADItemStaus_LoadSuccess);
            ((SparseArray<INativeAd>) f.get(agent)).put(p.getId(), noImage);
            ADManager.getInstance().openAD(name, null);
        }
        // The two native types report different codes for the same missing image: 404 and -1.
        assertEquals(Collections.singletonList("fail:404"), position("natBanner").events);
        assertEquals(Collections.singletonList("fail:-1"), position("natPlaque").events);
        Method loadMsg = HuaweiNativeAgent.class.getDeclaredMethod("loadMsg", Activity.class, ADParam.class, INativeAd.class);
        loadMsg.setAccessible(true);
        // loadMsg is private and invoked directly; with no image it reports a load failure with an
        // empty code.
        loadMsg.invoke(agent, activity, position("msg"), noImage);
        assertEquals(Collections.singletonList("loadfail:"), position("msg").events);
    }

    @Test
    public void nativeVideoPlaysInItsScreenAndCloses() throws Exception {
        Activity activity = start(true);
        Rec video = openLoaded("natVideo");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HwNativeVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        // as on a device, the screen gets its Intent through a Parcel
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<HwNativeVideoAdActivity> screen = Robolectric.buildActivity(HwNativeVideoAdActivity.class, intent).setup();
        ImageView icon = screen.get().findViewById(R.id.img_icon);
        idleUntil(() -> icon.getDrawable() != null);
        screen.get().findViewById(R.id.native_ad_container).performClick();
        later(AdSlots.VIDEO_MS);
        ADManager.getInstance().closeAD("natVideo");
        assertTrue(screen.get().isFinishing());
        assertEquals(Arrays.asList("show", "click", "success", "closed"), video.events);
    }

    @Test
    public void emptyOrUnknownSlotFailsWithTheSdkError() throws Exception {
        start(true);
        HashMap<String, String> values = new HashMap<>();
        values.put("platform", "huawei");
        values.put("type", "plaque");
        // The same map is changed between constructions; the expected codes need each Rec to keep
        // what it was built with: no code for the first two, unknown_slot for the last.
        Rec plaque = new Rec(100, values);
        values.put("type", "natPlaque");
        Rec nat = new Rec(101, values);
        values.put("code", "unknown_slot");
        Rec unknown = new Rec(102, values);
        for (Rec p : Arrays.asList(plaque, nat, unknown)) SDKManager.getInstance().getAdapterByName("huawei").loadAD(p);
        // Only the last position is waited for; the asserts below also need the first two to have
        // reported by then.
        idleUntil(() -> !unknown.events.isEmpty());
        // An interstitial with no code fails with 400 and is then closed, while the native plaque
        // only reports a load failure.
        assertEquals(Arrays.asList("fail:400", "closed"), plaque.events);
        assertEquals(Collections.singletonList("loadfail:400"), nat.events);
        assertEquals(Collections.singletonList("loadfail:204"), unknown.events);
    }

    @Test
    public void msgIsRoutedByOpenTypeAndAVideoClosesAShowingMsg() throws Exception {
        Activity activity = start(true);
        // The msg_ prefixed positions route by their open type: plaque into a dialog, banner into
        // the banner layout.
        Rec plaque = openLoaded("msg_plaque");
        idleUntil(() -> plaque.events.contains("success"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Rec banner = openLoaded("msg_banner");
        idleUntil(() -> banner.events.contains("success"));
        assertNotNull(find(SDKManager.getInstance().getLayout("banner"), HwNativeBannerView.class));
        ADManager.getInstance().closeAD("msg_banner");
        assertNull(find(SDKManager.getInstance().getLayout("banner"), HwNativeBannerView.class));

        Rec msg = openLoaded("msg");
        assertTrue(msg.events.contains("success"));
        // Opening a video while a message ad shows closes the message, and the video stays
        // Opening.
        Rec video = openLoaded("video");
        assertEquals(Arrays.asList("success", "show", "closed"), msg.events);
        assertTrue(video.events.contains("show"));
        assertEquals(ADParam.ADItemStaus_Opening, video.getStatus());
    }
}

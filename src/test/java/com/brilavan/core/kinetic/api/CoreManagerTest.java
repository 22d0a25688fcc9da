package com.brilavan.core.kinetic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.tj.dnstatistics.StatServerRule;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {

    @Before
    public void showLog() {
        StatServerRule.setAndroidId(StatServerRule.ANDROID_ID); // a phone has one; without it nothing is uploaded
        if (ShadowLog.stream == null) { // the log of the start so far, then the rest as it comes
            // Android log priorities run from VERBOSE (2) to ASSERT (7), so type - 2 picks the
            // matching letter.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        // Once stream is set, the backlog above is printed only if stream is null again.
        ShadowLog.stream = System.out;
    }

    @Test
    public void startBootsApplicationAndTracksActivity() throws InterruptedException {
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        CoreManager core = CoreManager.getInstance();
        assertSame(app, core.getApplication());
        List<String> started = new ArrayList<>();
        // containsAll ignores order and extra messages, so new services or a changed start order
        // do not break this.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreManager")) started.add(item.msg);
        assertTrue(started.containsAll(Arrays.asList("start TrackManagerServiceImp", "start AdServiceImp", "start ExtentionManagerServiceImp",
                "init TrackManagerServiceImp", "init AdServiceImp", "init ExtentionManagerServiceImp",
                "init NativeAdServiceImpl", "init NoLoginAntiAddictionExtServiceImp", "init PayCommonServiceImp")));
        assertEquals("1", MmChnlManager.getValueForKey("healthFlag"));
        assertEquals("http://127.0.0.1:18080/p/pay/order/v2/consume", Utils.getHostUrl("p", "/pay/order/v2/consume"));

        List<Constant.CFGTYPE> loaded = new ArrayList<>();
        // The size is checked right after registering, so a config that has already loaded must be
        // reported to the callback at once.
        core.addCfgLoadCallback((type, code) -> { if (code == Constant.CFGCODE.SUCCESS) loaded.add(type); });
        assertEquals(1, loaded.size());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), core.getCurrentActivity());
        controller.pause().stop().destroy();
        assertNull(core.getCurrentActivity());
        // leaving the game uploads the events kept so far: the answer shows in the log
        for (int i = 0; i < 300 && DNSQLManager.getInstance().data_states != 0; i++) Thread.sleep(100);
    }

    @Test
    public void buyChannelIsKeptForUpload() {
        CoreManager.getInstance().setBuyChannel("toutiao", "plan-7", 0);
        assertEquals("toutiao", Utils.getNormalBuyID());
        assertEquals("plan-7", Utils.getNormalBuyAct());
        // Repeated calls must give the same id.
        assertTrue(Utils.get_uuid().equals(Utils.get_uuid()));
    }
}

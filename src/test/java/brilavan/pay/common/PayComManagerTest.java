package brilavan.pay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.MMConfig;
import com.huawei.hms.support.api.game.HuaweiGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import brilavan.lanreLio.common.R;
import brilavan.pay.common.dialog.ApproveDialog;
import brilavan.pay.common.dialog.HuaweiAuthDialogActivity;

/** The real-name reminder: initAuth from the start, the brand's dialog activity, the common dialog and its switches. */
@RunWith(RobolectricTestRunner.class)
public class PayComManagerTest {
    private Activity game;

    @Before
    public void freshProcess() throws Exception {
        HuaweiGame.setAdult(1); // the pay agent's own sign-in at the start then asks for no real-name dialog
        // the reminder arms once per process, but Robolectric keeps static state between tests: let a reminder the
        // start armed run out with no activity, then take a fresh manager
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // sInstance is private and static, so reflection puts in a new manager whose armed-once
        // state is reset.
        Field instance = PayComManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, new PayComManager());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void notCertifiedAgain() {
        // This undoes the adult status set before each test.
        HuaweiGame.setAdult(-1);
    }

    /**
     * This is the stored flag that the reminder has been shown. It reads as false until something
     * stores it.
     */
    private static boolean shown() {
        return SPUtil.getBoolean("healthFlag", "isHealthFlag", false);
    }

    /**
     * This replaces the channel config CoreManager holds with one built from the given switch
     * elements, wrapped in an MMChnl root.
     */
    private static void mmChnl(String switches) throws Exception {
        Field config = CoreManager.class.getDeclaredField("mmConfig");
        config.setAccessible(true);
        config.set(CoreManager.getInstance(), MMConfig.createFromXml("<MMChnl>" + switches + "</MMChnl>"));
    }

    @Test
    public void initAuthShowsTheCommonReminderOnceAfterTheDelay() {
        CoreManager.getInstance().getPayCommonService().initAuth(true);
        // The reminder is due 20 seconds after initAuth: nothing at 19 s, and the dialog at 20 s.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApproveDialog && dialog.isShowing());
        assertTrue(shown());

        // armed once: another config load or initAuth shows nothing more
        CoreManager.getInstance().getPayCommonService().initAuth(true);
        PayComManager.getInstance().showApproveChannelDialog();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void brandDialogActivityOnHuaweiDevices() {
        ShadowBuild.setBrand("HUAWEI");
        CoreManager.getInstance().getPayCommonService().initAuth(true);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(HuaweiAuthDialogActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shown());
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<HuaweiAuthDialogActivity> auth = Robolectric.buildActivity(HuaweiAuthDialogActivity.class, started).setup();
        // Back is ignored, and only the confirm button finishes the activity.
        auth.get().onBackPressed();
        assertFalse(auth.get().isFinishing());
        auth.get().findViewById(R.id.huawei_auth_confirm).performClick();
        assertTrue(auth.get().isFinishing());
    }

    @Test
    public void commonDialogOkStoresThatItWasShown() {
        CoreManager.getInstance().getPayCommonService().showApproveCommonDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shown());
        // Back does not dismiss the common dialog either. Only OK closes it and stores the flag.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.approve_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shown());

        // once stored, the start does not arm the reminder again
        CoreManager.getInstance().getPayCommonService().initAuth(false);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // The same dialog is still the latest, so nothing new was shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderSwitches() throws Exception {
        // With auth on, with healthFlag off, or with clogin on for the main channel, none of these
        // calls shows a dialog or activity or stores the flag.
        ShadowBuild.setBrand("HUAWEI");
        mmChnl("<healthFlag>1</healthFlag><auth>1</auth><clogin>0</clogin>");
        PayComManager.getInstance().getApproveKey(true);
        PayComManager.getInstance().getApproveKey(false);
        mmChnl("<healthFlag>0</healthFlag><auth>0</auth><clogin>0</clogin>");
        PayComManager.getInstance().getApproveKey(true);
        PayComManager.getInstance().getApproveKey(false);
        mmChnl("<healthFlag>1</healthFlag><auth>0</auth><clogin>1</clogin>");
        PayComManager.getInstance().getApproveKey(true);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shown());

        // not the main channel: the common dialog whatever the brand
        PayComManager.getInstance().getApproveKey(false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApproveDialog);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}

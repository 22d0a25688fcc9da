package com.brilavan.huawei.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.huawei.HuaweiTestBase;
import com.huawei.openalliance.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** The privacy protocol gate in front of every Huawei load. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiProtocolDialogActivityTest extends HuaweiTestBase {

    private static HuaweiProtocolDialogActivity openDialog(Activity game) {
        // getNextStartedActivity consumes the intent, so each started activity can be opened only
        // once.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HuaweiProtocolDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HuaweiProtocolDialogActivity.class, intent).setup().get();
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0);
    }

    @Test
    public void firstRunAgreeStoresTheChoiceAndReleasesTheLoads() throws Exception {
        Activity game = start(false);
        // Until the protocol is agreed, the load is held at Loading.
        ShadowLooper.idleMainLooper();
        Rec plaque = position("plaque");
        assertEquals(ADParam.ADItemStaus_Loading, plaque.getStatus());

        HuaweiProtocolDialogActivity dialog = openDialog(game);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("Back end"));
        // the link at the end of the bottom line opens the agreement page
        Spanned bottom = (Spanned) ((TextView) dialog.findViewById(R.id.tv_msg2)).getText();
        // The first clickable span of the bottom line is the agreement link.
        bottom.getSpans(0, bottom.length(), ClickableSpan.class)[0].onClick(dialog.findViewById(R.id.tv_msg2));
        Intent page = shadowOf(dialog).getNextStartedActivity();
        ActivityController<HuaweiOtherProtocolActivity> other = Robolectric.buildActivity(HuaweiOtherProtocolActivity.class, page).setup();
        assertEquals("file:///android_asset/agreement.html", shadowOf(other.get().<android.webkit.WebView>findViewById(R.id.tv_msg)).getLastLoadedUrl());
        other.get().findViewById(R.id.btn_title_back).performClick();
        assertTrue(other.get().isFinishing());

        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(config().getBoolean("isAgreeProtocol", false));
        idleUntil(() -> plaque.getStatus() == ADParam.ADItemStaus_LoadSuccess);
        // the first interstitial is drawn on the game, not on the finished dialog
        ADManager.getInstance().openAD("plaque", null);
        assertNotNull(content(game).findViewWithTag("hwad_body"));
    }

    @Test
    public void aPlainStringAppLabelIsNamedInTheDialog() throws Exception {
        Activity game = start(false);
        // With labelRes 0 the label must come from nonLocalizedLabel.
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain label";
        HuaweiProtocolDialogActivity dialog = openDialog(game);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("Plain label"));
    }

    @Test
    public void firstRunDeclineStoresTheChoiceAndEndsTheApp() throws Exception {
        Activity game = start(false);
        HuaweiProtocolDialogActivity dialog = openDialog(game);
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // Catches System.exit: records the status and throws so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }

            // Empty so that every other check passes, including restoring the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The SecurityException from checkExit ends the click handler here.
            dialog.findViewById(R.id.btn_negative).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Restored even when the click throws, so later tests can exit normally.
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertTrue(dialog.isFinishing());
        assertTrue(game.isFinishing());
        // Default true, so false proves the refusal was stored.
        assertFalse(config().getBoolean("isAgreeProtocol", true));
        assertTrue(config().getBoolean("isReadProtocol", false));
        ShadowLooper.idleMainLooper();
        // After a refusal the load stays held at Loading.
        assertEquals(ADParam.ADItemStaus_Loading, position("plaque").getStatus());
    }

    @Test
    public void agreedEarlierNoDialogAndLoadsGoStraightOn() throws Exception {
        Activity game = start(true);
        // null means no protocol dialog was started.
        assertNull(shadowOf(game).getNextStartedActivity());
        idleUntil(() -> position("plaque").getStatus() == ADParam.ADItemStaus_LoadSuccess);
    }
}

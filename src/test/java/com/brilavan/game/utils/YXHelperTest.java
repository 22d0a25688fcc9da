package com.brilavan.game.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YXHelperTest {

    @Test
    public void absentDebugModuleIsLoggedAndSkipped() {
        YXHelper.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        YXHelper.getInstance().yxDebugDialog();
        // Passes only if some YXHelper log entry carries a ClassNotFoundException; yxDebugDialog
        // must log it, not throw, or the test fails before this loop.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YXHelper")) {
            logged |= item.throwable instanceof ClassNotFoundException;
        }
        assertTrue(logged);
    }
}

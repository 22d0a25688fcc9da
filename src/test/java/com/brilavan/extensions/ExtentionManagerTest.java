package com.brilavan.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavan.extensions.login.LoginUtils;
import com.brilavan.extensions.login.NoLoginAntiAddictionExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtentionManagerTest {

    @Test
    public void startInitsExtensionsAndFirstActivityReInitsThem() {
        // The first activity is what triggers reInit; init already ran at start.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(NoLoginAntiAddictionExt.getInstance().isExecInit);
        assertTrue(NoLoginAntiAddictionExt.getInstance().isExecReInit);
    }

    /** init 与 reInit 各只执行一次，reInit 要等 init 之后：以扩展重新载入的本月累计为证 */
    @Test
    public void initAndReInitRunOnceEach() {
        NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
        ext.isExecInit = false;
        ext.isExecReInit = false;
        LoginUtils login = LoginUtils.getInstance();
        // Saves a month total so that a reload gives a known value. -1 below marks "not reloaded".
        login.eventFee(30, null);
        int saved = login.mRechageNum;
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ExtentionManager manager = ExtentionManager.getInstance();

        login.mRechageNum = -1;
        // Before init, activityOnCreate must not reload, because reInit waits for init.
        manager.activityOnCreate(activity);
        assertEquals(-1, login.mRechageNum);
        manager.init();
        assertEquals(saved, login.mRechageNum);
        login.mRechageNum = -1;
        // A second init must do nothing.
        manager.init();
        assertEquals(-1, login.mRechageNum);

        // The first activityOnCreate after init runs the waiting reInit. The next one must not run
        // it again.
        manager.activityOnCreate(activity);
        assertEquals(saved, login.mRechageNum);
        login.mRechageNum = -1;
        manager.activityOnCreate(activity);
        assertEquals(-1, login.mRechageNum);
    }
}

package com.brilavan.extensions.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brilavan.core.common.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoLoginAntiAddictionExtServiceImpTest {

    @Test
    public void eventFeeAddsToMonthTotal() {
        NoLoginAntiAddictionExtServiceImp service = new NoLoginAntiAddictionExtServiceImp();
        service.init(RuntimeEnvironment.getApplication());
        // Earlier saves may have left a nonzero total, so compare against this starting value.
        int before = service.getMonPrice();
        service.eventFee(600);
        service.eventFee(400);
        assertEquals(before + 1000, service.getMonPrice());
    }

    /** 上月的累计不计入本月：跨月后从 0 开始，并以本月保存 */
    @Test
    public void newMonthStartsFromZero() {
        NoLoginAntiAddictionExtServiceImp service = new NoLoginAntiAddictionExtServiceImp();
        // A past month with a total of 5000 must be dropped by init.
        MMKVUtils.putString(LoginUtils.KEY_MONTH, "202001");
        MMKVUtils.putInt(LoginUtils.KEY_NUM, 5000);
        service.init(RuntimeEnvironment.getApplication());
        assertEquals(0, service.getMonPrice());
        assertNotEquals("202001", MMKVUtils.getString(LoginUtils.KEY_MONTH, ""));

        // Backdating the stored month after init must not bring back the old total: 0 + 100 = 100.
        MMKVUtils.putString(LoginUtils.KEY_MONTH, "202001");
        service.eventFee(100);
        assertEquals(100, service.getMonPrice());
    }
}

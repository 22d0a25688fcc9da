package com.brilavan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import brilavan.pay.common.callback.IPayCallback;

/** OrderManager against the order server stand-in on the host setting (127.0.0.1:18080). */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {
    private static final String DEVICE = "device-7";
    private final List<PayParams> dispensed = new CopyOnWriteArrayList<>();
    private PayServer server;

    @Before
    public void start() throws Exception {
        // Orders are kept per ANDROID_ID, so only orders added for DEVICE may be consumed here.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Collects orders handed to the game; failures are ignored.
        PayManagerImpl.getInstance().setPayCallback(new IPayCallback<PayParams>() {
            @Override
            public void onSuccess(PayParams data) {
                dispensed.add(data);
            }

            @Override
            public void onFail(PayParams data, int msgCode, String msg) {
            }
        });
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private void serve(String appKey) throws Exception {
        // No retry on a busy port here, unlike HuaweiTestBase.
        server = new PayServer(18080, appKey);
        server.start();
    }

    private static OrderConsumeResult consume(String orderId) throws InterruptedException {
        AtomicReference<OrderConsumeResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread: the latch waits up to 10 s and AtomicReference
        // carries the result back.
        OrderManager.getInstance().consumePayOrderInThread(orderId, (r, order) -> {
            result.set(r);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void consumesOrderAndReplenishesUnshippedOnesAtStart() throws Exception {
        serve(Utils.get_appkey());
        server.addOrder(DEVICE, "A", 1, 600, "60金币");
        OrderConsumeResult a = consume("A");
        assertTrue(a.isConsumeSuccess());
        assertEquals("A", a.getOrderId());
        assertTrue(server.isConsumed("A"));
        // An order consumes only once, and an empty id never consumes.
        assertFalse(consume("A").isConsumeSuccess());
        assertFalse(consume("").isConsumeSuccess());

        server.addOrder(DEVICE, "B", 2, 3000, "300金币");
        server.addOrder(DEVICE, "C", 3, 1200, "去除广告");
        server.addOrder("other-device", "D", 1, 600, "60金币");
        // C was already handed to the game: consumed, not handed again
        OrderManager.getInstance().appendeLocalOrderState(OrderManager.KEY_PAYSUCCESS_NOT_CONSUME, "C");
        // Advancing 2 s runs the replenishment that the start scheduled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // replenishment scheduled by the start
        // Polls up to 5 s (250 x 20 ms) for C, then 100 ms more for the hand-out to land.
        for (int i = 0; i < 250 && !server.isConsumed("C"); i++) Thread.sleep(20);
        Thread.sleep(100);
        assertTrue(server.isConsumed("B") && server.isConsumed("C"));
        assertFalse(server.isConsumed("D"));
        // Only B is handed out: C was already handed, and D belongs to another device.
        assertEquals(1, dispensed.size());
        assertEquals("B", dispensed.get(0).getTradeId());
        assertEquals(2, dispensed.get(0).getPayId());
        assertEquals(3000, dispensed.get(0).getPayPrice());
        // C is taken off the local list, which is left empty rather than removed.
        assertEquals("", MMKVUtils.getString(OrderManager.KEY_PAYSUCCESS_NOT_CONSUME, null));
    }

    @Test
    public void badSignAndUnreachableServerConsumeNothing() throws Exception {
        // No server is running yet, so the order server is unreachable.
        OrderConsumeResult down = consume("A");
        assertFalse(down.isConsumeSuccess());
        assertNull(OrderManager.getInstance().queryUnshippedOrder());

        // A server with a different app key refuses the signature with 403.
        serve("another-appkey");
        server.addOrder(DEVICE, "A", 1, 600, "60金币");
        OrderConsumeResult refused = consume("A");
        assertFalse(refused.isConsumeSuccess());
        assertTrue(refused.toString().contains("resultCode=403"));
        assertFalse(server.isConsumed("A"));
        assertNull(OrderManager.getInstance().queryUnshippedOrder());
    }
}

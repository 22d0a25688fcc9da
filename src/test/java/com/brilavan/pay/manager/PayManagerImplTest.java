package com.brilavan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.stub.PayServer;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import brilavan.pay.common.callback.ILoginCallback;
import brilavan.pay.common.callback.IPayCallback;

/** The Huawei pay agent joined through PayManagerImpl, against the HMS stand-ins and the login check server. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerImplTest {
    /**
     * Request codes the pay agent must start its purchase and sign-in screens with. The tests
     * compare started screens and delivered results against them.
     */
    private static final int REQ_PAY = 4002, REQ_SIGN_IN = 8888;
    /**
     * Copy-on-write lists let the test thread poll these while the callbacks add to them.
     */
    private final List<PayParams> paid = new CopyOnWriteArrayList<>();
    private final List<String> failed = new CopyOnWriteArrayList<>();
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private PayServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new PayServer(18080, Utils.get_appkey());
        server.start();
        PayManagerImpl.getInstance().setPayCallback(new IPayCallback<PayParams>() {
            @Override
            public void onSuccess(PayParams data) {
                paid.add(data);
            }

            @Override
            public void onFail(PayParams data, int msgCode, String msg) {
                // Recorded as "payId/payCode:msgCode msg". The failure assertions below compare
                // against this exact form.
                failed.add(data.getPayId() + "/" + data.getPayCode() + ":" + msgCode + " " + msg);
            }
        });
        PayManagerImpl.getInstance().setLoginCallback(new ILoginCallback() {
            @Override
            public void onSuccess() {
                logins.add("ok");
            }

            @Override
            public void onFail(String msg) {
                logins.add(msg);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
        // The sign-in failure switch is static in HuaweiIdAuthManager. Without this reset it would
        // leak into the next test.
        HuaweiIdAuthManager.setSignInFails(false);
    }

    private ShadowActivity game() {
        // Kept in a field because onActivityResult needs the activity the screens were started
        // from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return shadowOf(activity);
    }

    /**
     * Polls up to 300 times, 20 ms apart, running the main looper each round so that posted
     * callbacks can fire. ok holds the last result, so the assert fails only if the condition was
     * never met.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    private static PayParams params(int payId, int payPrice, String userdata) {
        PayParams p = new PayParams();
        p.setPayId(payId);
        p.setPayPrice(payPrice);
        p.setUserdata(userdata);
        return p;
    }

    /** Pays before sign-in (the agent signs in, then opens the purchase screen) and returns that screen. */
    private Intent payAndAwaitScreen(ShadowActivity game, PayParams p) throws InterruptedException {
        PayManagerImpl.getInstance().pay(p);
        return awaitScreen(game);
    }

    private static Intent awaitScreen(ShadowActivity game) throws InterruptedException {
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns. The one-element array
        // carries it out of the lambda.
        await(() -> (screen[0] = game.getNextStartedActivityForResult()) != null);
        assertEquals(REQ_PAY, screen[0].requestCode);
        return screen[0].intent;
    }

    @Test
    public void agentsInitSignInAndReplenishOwnedPurchase() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), HuaweiMobileServicesUtil.getApplication());
        Iap.addOwned("coin_300", "payload-of-a-lost-run");
        game();
        // Nothing has signed in yet. The agent's own sign-in runs only once delayed main-looper
        // tasks run.
        assertTrue(logins.isEmpty());
        // Runs main-looper tasks posted up to 7 s ahead, which is where the agent's own sign-in
        // and replenishment start.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        await(() -> !paid.isEmpty());
        assertEquals("[ok]", logins.toString());
        // The owned coin_300 is mapped back to its fee item: payId 2, price 3000.
        assertEquals(2, paid.get(0).getPayId());
        assertEquals(3000, paid.get(0).getPayPrice());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void signInOfAPlayerNotCertifiedOpensTheCertificationScreen() throws Exception {
        PackageInfo hms = new PackageInfo(); // HMS Core 3.0.3 on the device; the game API answers not certified
        hms.packageName = "com.huawei.hwid";
        hms.versionName = "3.0.3";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);
        ShadowActivity game = game();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        await(() -> {
            // Drains every started screen, since other screens may be started before the
            // certification one.
            for (Intent started; (started = game.getNextStartedActivity()) != null; ) {
                if ("com.huawei.hms.game.CERTIFICATION".equals(started.getAction())) return true;
            }
            return false;
        });
        assertEquals("[ok]", logins.toString());
    }

    @Test
    public void loginCheckWithoutAnswerStillLetsThePurchaseGoOnWhenLoginIsNotForced() throws Exception {
        server.stop(); // the login check request fails, no body; audit is 0 in the settings
        Intent screen = payAndAwaitScreen(game(), params(1, 600, "u-7"));
        assertEquals("coin_60", screen.getStringExtra("productId"));
    }

    @Test
    public void unpaidPurchaseIsOfferedTwiceThenFails() throws Exception {
        ShadowActivity game = game();
        Intent screen = payAndAwaitScreen(game, params(1, 600, "u-1"));
        assertEquals("coin_60", screen.getStringExtra("productId"));
        // A first cancel is not reported as a failure. The agent offers the purchase again.
        PayManagerImpl.getInstance().onActivityResult(activity, REQ_PAY, Activity.RESULT_CANCELED, screen);
        // the second pay opens the screen again for the same product
        Intent second = awaitScreen(game);
        assertEquals("coin_60", second.getStringExtra("productId"));
        assertTrue(failed.isEmpty());
        PayManagerImpl.getInstance().onActivityResult(activity, REQ_PAY, Activity.RESULT_CANCELED, second);
        await(() -> !failed.isEmpty());
        // The failure is reported only after the second cancel, with code 60000.
        assertEquals("[1/coin_60:60000 支付失败]", failed.toString());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedAndSucceedsAndAddsToTheMonthTotal() throws Exception {
        NoLoginAntiAddictionExtService month = CoreManager.getInstance().getNoLoginAntiAddictionExtService();
        int before = month.getMonPrice();
        ShadowActivity game = game();
        Intent screen = payAndAwaitScreen(game, params(1, 600, "u-2"));
        Iap.setPaid(screen);
        PayManagerImpl.getInstance().onActivityResult(activity, REQ_PAY, Activity.RESULT_OK, screen);
        await(() -> !paid.isEmpty());
        assertEquals("u-2", paid.get(0).getUserdata());
        assertEquals("0", paid.get(0).getReasonCode());
        // The month total grows by exactly the payPrice: before + 600.
        assertEquals(before + 600, month.getMonPrice());
        // the purchase is consumed: the same screen no longer reads as paid
        assertEquals(60000, Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(screen).getReturnCode());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void feeItemLookupAndUnknownPayId() {
        FeeInfo fee = FeeInfo.load(RuntimeEnvironment.getApplication(), "feedata_huawei.xml");
        assertEquals("coin_60", fee.getFeeItem(1, 600).getCode());
        assertEquals("coin_300", fee.getFeeItem(2, 0).getCode());
        // The price is part of the lookup: payId 1 exists, but not at 3000.
        assertNull(fee.getFeeItem(1, 3000));
        assertNull(fee.getFeeItem(9, 600));
        assertEquals("Brilavan Games", fee.getCompany());
        // A fee file that does not exist gives null rather than an empty FeeInfo.
        assertNull(FeeInfo.load(RuntimeEnvironment.getApplication(), "feedata_none.xml"));

        ShadowActivity game = game();
        PayManagerImpl.getInstance().pay(params(9, 600, "u-3"));
        PayManagerImpl.getInstance().pay(params(1, 1, "u-4"));
        // Unknown fee items fail inside pay itself, before any looper runs, with payCode null and
        // code 1.
        assertEquals("[9/null:1 计费点不存在, 1/null:1 计费点不存在]", failed.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither failed pay started a purchase screen.
        assertNull(game.getNextStartedActivityForResult());
    }

    @Test
    public void ownedPurchasesMatchSavedPayloadThenProductAndUnknownIsNotGranted() throws Exception {
        ShadowActivity game = game();
        Intent screen = payAndAwaitScreen(game, params(3, 1200, "u-42"));
        Iap.setPaid(screen); // paid, but the result never came back (the game died)
        Iap.addOwned("coin_60", "payload-unknown");
        Iap.addOwned("retired_item", "payload-retired");
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the agent's own sign-in replenishes
        // Two grants are expected: the lost run, matched by its saved payload, and coin_60,
        // matched by product. The retired item fails.
        await(() -> paid.size() == 2 && failed.size() == 1);
        assertEquals(3, paid.get(0).getPayId());
        assertEquals("u-42", paid.get(0).getUserdata());
        // Matched by product only, so the grant has payId 1 but no userdata.
        assertEquals(1, paid.get(1).getPayId());
        assertNull(paid.get(1).getUserdata());
        // An owned product missing from the fee data fails with payId 0 and code 1.
        assertEquals("[0/retired_item:1 支付失败]", failed.toString());
    }

    @Test
    public void purchasePaidWhileTheSignInReplenishesAnotherSucceeds() throws Exception {
        ShadowActivity game = game();
        Intent screen = payAndAwaitScreen(game, params(1, 600, "u-6"));
        Iap.addOwned("coin_300", "payload-of-a-lost-run");
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the agent's own sign-in replenishes
        // The replenishment of coin_300 must finish before the player's own purchase is reported.
        await(() -> paid.size() == 1);
        Iap.setPaid(screen);
        PayManagerImpl.getInstance().onActivityResult(activity, REQ_PAY, Activity.RESULT_OK, screen);
        await(() -> paid.size() == 2);
        assertEquals("u-6", paid.get(1).getUserdata());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void failedSignInKeepsPurchasesBehindSignIn() throws Exception {
        HuaweiIdAuthManager.setSignInFails(true);
        ShadowActivity game = game();
        PayManagerImpl.getInstance().pay(params(1, 600, "u-5"));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = game.getNextStartedActivityForResult()) != null);
        // Because sign-in failed, the agent starts the sign-in screen instead of the purchase
        // screen.
        assertEquals(REQ_SIGN_IN, started[0].requestCode);
        PayManagerImpl.getInstance().onActivityResult(activity, REQ_SIGN_IN, Activity.RESULT_OK, started[0].intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives background work time to post, then runs it, so a purchase screen started late
        // would still be seen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getNextStartedActivityForResult());
        assertTrue(paid.isEmpty() && failed.isEmpty());
    }
}

package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for HMS In-App Purchases (Iap.getIapClient). It keeps the purchases of this device in memory.
 * The purchase screen (an Intent carrying the purchase token) answers unpaid: its result is "cancelled" (60000)
 * and nothing is owned. Only a test's own call marks a purchase paid ({@link #setPaid}) or owned ({@link #addOwned}).
 */
public class Iap {
    public static final String EXTRA_TOKEN = "purchaseToken";
    private static final int UNPAID = 0, OWNED = 1, CONSUMED = 2;
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private static class Purchase {
        final String token = UUID.randomUUID().toString();
        final String productId;
        final String developerPayload;
        int state = UNPAID;

        Purchase(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
        }

        String data() {
            try {
                return new JSONObject().put("productId", productId).put("purchaseToken", token)
                        .put("developerPayload", developerPayload).put("purchaseState", 0).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Test control: the user paid on the purchase screen {@code screen}. */
    public static synchronized void setPaid(Intent screen) {
        Purchase p = purchases.get(screen.getStringExtra(EXTRA_TOKEN));
        if (p != null && p.state == UNPAID) p.state = OWNED;
    }

    /** Test control: an owned purchase that was never consumed (e.g. the app died after paying); returns its token. */
    public static synchronized String addOwned(String productId, String developerPayload) {
        Purchase p = new Purchase(productId, developerPayload);
        p.state = OWNED;
        purchases.put(p.token, p);
        return p.token;
    }

    public static IapClient getIapClient(Activity activity) {
        return CLIENT;
    }

    private static final IapClient CLIENT = new IapClient() {
        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            return new Task<>(new IsEnvReadyResult(0), null);
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            if (TextUtils.isEmpty(req.getProductId())) {
                return new Task<>(null, new IapApiException(new Status(-1, "productId is empty")));
            }
            Purchase p = new Purchase(req.getProductId(), req.getDeveloperPayload());
            synchronized (Iap.class) {
                purchases.put(p.token, p);
            }
            Intent screen = new Intent("com.huawei.hms.iap.PURCHASE").putExtra(EXTRA_TOKEN, p.token).putExtra("productId", p.productId);
            return new Task<>(new PurchaseIntentResult(new Status(0, "success", screen)), null);
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            synchronized (Iap.class) {
                Purchase p = data == null ? null : purchases.get(data.getStringExtra(EXTRA_TOKEN));
                return p != null && p.state == OWNED ? new PurchaseResultInfo(0, p.data()) : new PurchaseResultInfo(60000, null);
            }
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            synchronized (Iap.class) {
                Purchase p = purchases.get(req.getPurchaseToken());
                if (p == null || p.state != OWNED) {
                    return new Task<>(null, new IapApiException(new Status(-1, "purchase not owned")));
                }
                p.state = CONSUMED;
                return new Task<>(new ConsumeOwnedPurchaseResult(0), null);
            }
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return new Task<>(list(OWNED), null);
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
            return new Task<>(list(CONSUMED), null);
        }
    };

    private static synchronized OwnedPurchasesResult list(int state) {
        List<String> data = new ArrayList<>(), signatures = new ArrayList<>(), items = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.state != state) continue;
            data.add(p.data());
            signatures.add(sign(p.data()));
            items.add(p.productId);
        }
        return new OwnedPurchasesResult(0, data, signatures, items);
    }

    private static String sign(String data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

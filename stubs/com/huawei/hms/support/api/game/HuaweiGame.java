package com.huawei.hms.support.api.game;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for the HMS 2.x game API: the signed-in local player is not certified (hasAdault -1) unless a test sets
 * minor or adult ({@link #setAdult}); the certification screen and the float window answer success. A client that
 * is not connected gets status -1.
 */
public class HuaweiGame {
    public static final Api<Void> GAME_API = new Api<>("HuaweiGame.API");
    private static int adult = -1;

    /** Test control: the player's real-name answer, -1 not certified, 0 minor, 1 adult. */
    public static void setAdult(int hasAdault) {
        adult = hasAdault;
    }

    public static final HuaweiGameApi HuaweiGameApi = new HuaweiGameApi() {
        @Override
        public PendingResult<PlayerCertificationInfo> getPlayerCertificationInfo(HuaweiApiClient client) {
            return new PendingResult<>(new PlayerCertificationInfo(status(client), adult));
        }

        @Override
        public PendingResult<CertificateIntentResult> getPlayerCertificationIntent(HuaweiApiClient client) {
            return new PendingResult<>(new CertificateIntentResult(status(client), new Intent("com.huawei.hms.game.CERTIFICATION")));
        }

        @Override
        public PendingResult<ShowFloatWindowResult> showFloatWindow(HuaweiApiClient client, Activity activity) {
            return new PendingResult<>(new ShowFloatWindowResult(status(client)));
        }
    };

    private static Status status(HuaweiApiClient client) {
        return client != null && client.isConnected() ? new Status(0, "success") : new Status(-1, "client not connected");
    }
}

package com.huawei.hms.support.api.game;

import android.app.Activity;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/** Stand-in for the HMS 2.x game API interface. */
public interface HuaweiGameApi {
    PendingResult<PlayerCertificationInfo> getPlayerCertificationInfo(HuaweiApiClient client);

    PendingResult<CertificateIntentResult> getPlayerCertificationIntent(HuaweiApiClient client);

    PendingResult<ShowFloatWindowResult> showFloatWindow(HuaweiApiClient client, Activity activity);
}

package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/** Stand-in for the HUAWEI ID sign-in service. */
public interface HuaweiIdAuthService {
    Task<AuthHuaweiId> silentSignIn();

    Intent getSignInIntent();
}

package com.huawei.hms.support.hwid.request;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the HUAWEI ID sign-in parameters builder. */
public class HuaweiIdAuthParamsHelper {
    public static final String ID_TOKEN = "idToken", ACCESS_TOKEN = "accessToken", AUTHORIZATION_CODE = "authorizationCode";
    private final Set<String> requested;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        requested = new HashSet<>(params.getRequested());
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        requested.add(ID_TOKEN);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        requested.add(ACCESS_TOKEN);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        requested.add(AUTHORIZATION_CODE);
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(requested);
    }
}

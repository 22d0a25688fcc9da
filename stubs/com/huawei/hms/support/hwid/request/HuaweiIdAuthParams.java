package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the HUAWEI ID sign-in parameters: the items (id token, access token, authorization code) asked for. */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(Collections.<String>emptySet());

    private final Set<String> requested;

    HuaweiIdAuthParams(Set<String> requested) {
        this.requested = new HashSet<>(requested);
    }

    public boolean isRequested(String item) {
        return requested.contains(item);
    }

    Set<String> getRequested() {
        return requested;
    }
}

package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Status;

/** Stand-in for the HMS 2.x float window result. */
public class ShowFloatWindowResult {
    private final Status status;

    public ShowFloatWindowResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}

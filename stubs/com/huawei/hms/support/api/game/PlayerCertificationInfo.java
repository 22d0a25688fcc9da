package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Status;

/** Stand-in for the HMS 2.x player real-name result: hasAdault -1 not certified, 0 minor, 1 adult. */
public class PlayerCertificationInfo {
    private final Status status;
    private final int adult;

    public PlayerCertificationInfo(Status status, int adult) {
        this.status = status;
        this.adult = adult;
    }

    public Status getStatus() {
        return status;
    }

    public int hasAdault() {
        return adult;
    }
}

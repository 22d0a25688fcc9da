package com.huawei.hms.support.api.client;

/** Stand-in for the HMS 2.x result callback. */
public interface ResultCallback<R> {
    void onResult(R result);
}

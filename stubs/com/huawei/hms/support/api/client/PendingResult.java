package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the HMS 2.x PendingResult: the result is handed to the callback later on the main thread. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}

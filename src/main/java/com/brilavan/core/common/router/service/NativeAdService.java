package com.brilavan.core.common.router.service;

import android.content.Context;

import com.brilavan.core.common.router.listener.NativeAdResponseLoadListener;

public interface NativeAdService {
    void init(Context con, String gameId);

    void loadADResonseData(int positionId, NativeAdResponseLoadListener callback);

    void onNativeDataClick(boolean isAutomatic, String data);
}

/*
 * Implements NativeAdService by delegating to a NativeAd created in init for the given game id,
 * translating NativeAd's load listener into the router's listener and forwarding clicks unchanged.
 * init must run before the other methods, since nativeAd is null until then.
 */
package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;

import com.brilavan.core.common.router.listener.NativeAdResponseLoadListener;
import com.brilavan.core.common.router.service.NativeAdService;

/**
 * {@link NativeAdService}接口实现类
 */
public class NativeAdServiceImpl implements NativeAdService {
    /**
     * Set only by init; each init call replaces it with a new NativeAd.
     */
    private NativeAd nativeAd = null;
    @Override
    public void init(Context con, String gameId) {
        nativeAd = new NativeAd(con, gameId);
    }

    @Override
    public void loadADResonseData(int positionId, NativeAdResponseLoadListener callback) {
        // A null callback is allowed; load results are then dropped.
        nativeAd.loadADResonseData(positionId, new NativeAd.NativeAdResponseLoadListener() {
            @Override
            public void loadFailed(String msg) {
                if (callback != null) {
                    callback.loadFailed(msg);
                }
            }

            @Override
            public void loadSuccess(String data) {
                if (callback != null) {
                    callback.loadSuccess(data);
                }
            }
        });
    }

    @Override
    public void onNativeDataClick(boolean isAutomatic, String data) {
        nativeAd.onNativeDataClick(isAutomatic, data);
    }
}

package com.brilavan.core.common.router.listener;

public interface NativeAdResponseLoadListener {
    void loadFailed(String msg);

    void loadSuccess(String data);
}

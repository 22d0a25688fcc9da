/*
 * Contract for platform SDK setup; BaseAdapter.loadAD polls isInitSuccess and keeps deferring
 * loads until a subclass sets it true.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADSourceParam;

public abstract class BaseInitAgent {
    public interface InitListener {
        void onInitSuccess();
        void onInitFail();
    }
    public abstract void initSdk(ADSourceParam source, InitListener listener);

    public boolean isInitSuccess = false;
}

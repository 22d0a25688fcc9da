/*
 * Contract for ad views: show in a container, close, click, and notify on close.
 */
package com.brilavan.ad.nat.base;

import com.brilavan.ad.common.ADContainer;

public interface IBaseView {
    void showAd(ADContainer adContainer);
    void closeAd();
    void onClick();
    void setOnCloseListener(OnCloseListener closeListener);
}

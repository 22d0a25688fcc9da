/*
 * Callback that IBaseNativeView.closeAd invokes after detaching the ad's views.
 */
package com.brilavan.ad.nat.base;

public interface OnCloseListener {
    void onClose();
}

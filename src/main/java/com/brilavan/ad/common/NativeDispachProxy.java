/*
 * Singleton wrapper around one NativeDispatch, created on the first getInstance call, that
 * forwards native-ad display, close, data-store and click calls. Every call catches any Throwable,
 * so failures inside the dispatcher never reach callers; boolean methods then return false and
 * getNativeDataById returns null. If NativeDispatch cannot be constructed, the field stays null
 * and every method becomes a no-op with the same fallback results.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.dispatch.NativeDispatch;
import com.brilavan.core.common.utils.LogUtil;

public class NativeDispachProxy {
    private static String logTag = NativeDispachProxy.class.getSimpleName();
    private static NativeDispachProxy instance = null;
    /**
     * Stays null if the constructor throws, which turns every forwarding method into a no-op.
     */
    private NativeDispatch nativeDispatch = null;
    public static class EventType {
        /**
         * Event code that onClicked passes to eventCallBack.
         */
        public final static int CLICK = 1;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private NativeDispachProxy() {
        try {
            nativeDispatch = new NativeDispatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NativeDispachProxy getInstance() {
        if (instance == null)
            instance = new NativeDispachProxy();
        // The first created instance is reused for every later call.
        return instance;
    }

    public void showNatSplash(NativeData nativeData) {
        if (nativeDispatch != null) {
            try {
                nativeDispatch.showNatSplash(nativeData);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * False covers both "not handled" and a thrown error, so callers cannot tell them apart.
     */
    public boolean dispatchNativeAd(ADParam adParam, ADContainer adContainer) {
        if (nativeDispatch != null) {
            try {
                return nativeDispatch.dispatchNativeAd(adParam, adContainer);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public void closeNativeAD(String positionName) {
        if (nativeDispatch != null) {
            try {
                nativeDispatch.closeNativeAD(positionName);
            } catch (Throwable ignored) {
            }
        }
    }

    public void closeNativeAdById(int adId) {
        if (nativeDispatch != null) {
            try {
                nativeDispatch.closeNativeAdById(adId);
            } catch (Throwable ignored) {
            }
        }
    }

    public void putNativeData(int adId, Object nativeData) {
        if (nativeDispatch != null) {
            try {
                nativeDispatch.putNativeData(adId, nativeData);
            } catch (Throwable ignored) {
            }
        }
    }

    public void removeNativeData(int adId) {
        // Logged even when there is no dispatcher to forward to.
        LogUtil.d(logTag, "NativeDispachProxy removeNativeData");
        if (nativeDispatch != null) {
            try {
                nativeDispatch.removeNativeData(adId);
            } catch (Throwable ignored) {
            }
        }
    }

    public void onClicked(int adId) {
        if (nativeDispatch != null) {
            try {
                // Clicks are forwarded as a CLICK event with no extra data.
                nativeDispatch.eventCallBack(adId, EventType.CLICK, null);
            } catch (Throwable ignored) {
            }
        }
    }

    public boolean openEmbeddedAd(NativeData nativeData, ADContainer adContainer) {
        if (nativeDispatch != null) {
            try {
                return nativeDispatch.openEmbeddedAd(nativeData, adContainer);
            } catch (Throwable ignored) {
            }
        }
        return false;

    }

    public boolean closeEmbeddedAd(ADParam adParam) {
        if (nativeDispatch != null) {
            try {
                return nativeDispatch.closeEmbeddedAd(adParam);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Returns null when there is no dispatcher, when it throws, or when it has nothing for this
     * id.
     */
    public Object getNativeDataById(int id) {
        if (nativeDispatch != null) {
            try {
                return nativeDispatch.getNativeDataById(id);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}

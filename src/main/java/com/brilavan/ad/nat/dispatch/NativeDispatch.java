package com.brilavan.ad.nat.dispatch;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.base.IBaseView;
import com.brilavan.ad.nat.base.OnCloseListener;
import com.brilavan.ad.nat.view.MixNativeBannerView;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeGifBannerView;
import com.brilavan.ad.nat.view.NativeIconView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.brilavan.ad.nat.view.NewYearBannerView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

public class NativeDispatch {
    public String TAG = "msg-style";
    private SparseArray<NativeData> nativeDataArray = new SparseArray<>();
    private SparseArray<IBaseView> nativeViewArray = new SparseArray<>();
    private NativeSplashView nativeSplashView;

    public boolean dispatchNativeAd(ADParam param, ADContainer adContainer) {
        LogUtil.i(this.TAG, "NativeDispatch dispatchNativeAd adParam id:" + param.getId());
        char c = 65535;
        String type = param.getType();
        NativeData data = SDKManager.getInstance().getNativeData(param);
        final Application application = CoreManager.getInstance().getApplication();
        final NativeAdData nativeAdData = (NativeAdData) data;
        String platformName = param.getPlatformName();
        if (data == null) {
            LogUtil.i(this.TAG, "NativeDispatch dispatchNativeAd NativeData is null");
            return false;
        }
        IBaseView iBaseView = null;
        switch (type) {
            case "yuans":
                c = 0;
                break;
            case "natSplash":
                c = 1;
                break;
            case "msg":
                c = 2;
                break;
        }
        if (c == 0) {
            iBaseView = new NewNativeYuansView(application, nativeAdData);
            param.setValue("closeViewSize", param.getValue("subStyle"));
            param.setValue("subStyle", "-1");
        } else if (c == 1) {
            iBaseView = new NativeSplashView(application, nativeAdData);
        } else if (c == 2) {
            iBaseView = getMsgViewByOpentype(application, param, nativeAdData);
        } else {
            param.openFail("-19", "not find this platform : " + platformName);
            LogUtil.i(this.TAG, "NativeDispatch openAD  not find this platform : " + platformName);
            removeNativeData(param.getId());
            return false;
        }
        if (iBaseView != null) {
            show(param, adContainer, iBaseView);
            return true;
        }
        param.openFail("-19", "baseNativeView is null");
        LogUtil.i(this.TAG, "NativeDispatch baseNativeView is null");
        removeNativeData(param.getId());
        return false;
    }

    private IBaseView getMsgViewByOpentype(Context context, ADParam adParam, NativeAdData nativeAdData) {
        BaseNativeView baseNativeView;
        String openType = adParam.getOpenType();
        int substyle = adParam.getSubstyle();
        char c;
        switch (openType) {
            case "banner":
                c = 2;
                break;
            case "plaque":
                c = 3;
                break;
            case "msg":
                c = 1;
                break;
            case "icon":
                c = 0;
                break;
            default:
                c = 65535;
                break;
        }
        if (c == 0) {
            baseNativeView = new NativeIconView(context, nativeAdData);
        } else if (c == 1) {
            baseNativeView = new NewNativeMsgView(context, nativeAdData);
        } else if (c == 2) {
            if (substyle == 5) {
                baseNativeView = new NewYearBannerView(context, nativeAdData);
            } else if (substyle <= 5 || substyle >= 9) {
                baseNativeView = new MixNativeBannerView(context, nativeAdData);
            } else {
                baseNativeView = new NativeGifBannerView(context, nativeAdData);
            }
        } else if (c != 3) {
            baseNativeView = null;
        } else if (substyle == 16 || substyle == 17 || substyle == 18) {
            baseNativeView = new NewYearPlaqueView(context, nativeAdData);
        } else {
            baseNativeView = new NewNativePlaqueView(context, nativeAdData);
        }
        return baseNativeView;
    }

    public boolean openEmbeddedAd(NativeData nativeData, ADContainer adContainer) {
        try {
            show(nativeData.getADParam(), adContainer, new NativeEmbeddedAdView(CoreManager.getInstance().getApplication(), (NativeAdData) nativeData));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean closeEmbeddedAd(ADParam adParam) {
        ADParam adParam2 = SDKManager.getInstance().getAdParam(adParam.getId());
        if (adParam2 != null) {
            adParam2.update(adParam);
            IBaseView iBaseView = this.nativeViewArray.get(adParam.getId());
            if (iBaseView != null) {
                iBaseView.closeAd();
            }
        }
        return false;
    }

    public IBaseView getBaseNativeViewById(int adId) {
        if (adId >= 0) {
            return this.nativeViewArray.get(adId);
        }
        return null;
    }

    public void putBaseNativeView(int adId, IBaseView iBaseView) {
        if (adId >= 0) {
            this.nativeViewArray.put(adId, iBaseView);
        }
    }

    public void removeBaseNativeView(int adId) {
        if (adId >= 0) {
            this.nativeViewArray.remove(adId);
        }
    }

    public void removeNativeData(int adId) {
        LogUtil.d(this.TAG, "NativeDispach removeNativeData");
        if (this.nativeDataArray.get(adId) != null) {
            LogUtil.d(this.TAG, "NativeDispach nativeDataArray contain: " + adId + "and nativeDataArray size is:" + this.nativeDataArray.size());
            this.nativeDataArray.remove(adId);
            LogUtil.d(this.TAG, "NativeDispach nativeDataArray remove endand nativeDataArray size is:" + this.nativeDataArray.size());
            return;
        }
        LogUtil.d(this.TAG, "NativeDispach removeNativeData not contain:" + adId);
    }

    public void putNativeData(int adId, Object nativeData) {
        if (adId >= 0 && this.nativeDataArray.get(adId) == null) {
            this.nativeDataArray.put(adId, (NativeData) nativeData);
        }
    }

    public Object getNativeDataById(int adId) {
        if (adId >= 0) {
            return this.nativeDataArray.get(adId);
        }
        return null;
    }

    public void showNatSplash(NativeData nativeData) {
        if (this.nativeSplashView != null) {
            this.nativeSplashView.closeAd();
        }
        ADParam adParam = nativeData.getADParam();
        this.nativeSplashView = new NativeSplashView(CoreManager.getInstance().getApplication(), (NativeAdData) nativeData);
        show(adParam, SDKManager.getInstance().getADContainer(adParam), this.nativeSplashView);
    }

    public void eventCallBack(int adId, int eventType, Object data) {
        IBaseView iBaseView = this.nativeViewArray.get(adId);
        if (eventType == NativeDispachProxy.EventType.CLICK && iBaseView != null) {
            iBaseView.onClick();
        }
    }

    public void closeNativeAdById(int adId) {
        IBaseView nativeView = getBaseNativeViewById(adId);
        if (nativeView != null) {
            nativeView.closeAd();
        }
    }

    public void closeNativeAD(String positionName) {
        try {
            for (int i = 0; i < this.nativeDataArray.size(); i++) {
                ADParam adParam = this.nativeDataArray.valueAt(i).getADParam();
                LogUtil.d("ad-manager", "PositionName: " + adParam.getPositionName());
                if (TextUtils.equals(adParam.getPositionName(), positionName) && this.nativeViewArray.get(adParam.getId()) != null) {
                    LogUtil.e("ad-manager", "SDKManager closeNativeAD adParam.id=" + adParam.getId());
                    closeNativeAdById(adParam.getId());
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.e("ad-manager", "SDKManager closeNativeAD error", e);
        }
    }

    private void show(final ADParam adParam, ADContainer adContainer, final IBaseView iBaseView) {
        iBaseView.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                if (adParam.getId() != -1) {
                    NativeDispatch.this.removeBaseNativeView(adParam.getId());
                    NativeDispatch.this.removeNativeData(adParam.getId());
                    return;
                }
                NativeDispatch.this.nativeSplashView = null;
            }
        });
        putBaseNativeView(adParam.getId(), iBaseView);
        if (adContainer != null) {
            iBaseView.showAd(adContainer);
        } else {
            iBaseView.showAd(SDKManager.getInstance().getADContainer(adParam));
        }
    }
}

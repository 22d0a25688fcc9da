package com.brilavan.ad.nat.dispatch;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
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

    public boolean dispatchNativeAd(ADParam param, ADContainer aDContainer) {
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
        int hashCode = type.hashCode();
        if (hashCode != -1643404568) {
            if (hashCode != 108417) {
                if (hashCode == 115328330 && type.equals("yuans")) {
                    c = 0;
                }
            } else if (type.equals("msg")) {
                c = 2;
            }
        } else if (type.equals("natSplash")) {
            c = 1;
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
            show(param, aDContainer, iBaseView);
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

    public boolean openEmbeddedAd(NativeData nativeData, ADContainer aDContainer) {
        try {
            show(nativeData.getADParam(), aDContainer, new NativeEmbeddedAdView(CoreManager.getInstance().getApplication(), (NativeAdData) nativeData));
            return true;
        } catch (Throwable e2) {
            e2.printStackTrace();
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

    public IBaseView getBaseNativeViewById(int i) {
        if (i >= 0) {
            return this.nativeViewArray.get(i);
        }
        return null;
    }

    public void putBaseNativeView(int i, IBaseView iBaseView) {
        if (i >= 0) {
            this.nativeViewArray.put(i, iBaseView);
        }
    }

    public void removeBaseNativeView(int i) {
        if (i >= 0) {
            this.nativeViewArray.remove(i);
        }
    }

    public void removeNativeData(int i) {
        LogUtil.d(this.TAG, "NativeDispach removeNativeData");
        if (this.nativeDataArray.get(i) != null) {
            LogUtil.d(this.TAG, "NativeDispach nativeDataArray contain: " + i + "and nativeDataArray size is:" + this.nativeDataArray.size());
            this.nativeDataArray.remove(i);
            LogUtil.d(this.TAG, "NativeDispach nativeDataArray remove endand nativeDataArray size is:" + this.nativeDataArray.size());
            return;
        }
        LogUtil.d(this.TAG, "NativeDispach removeNativeData not contain:" + i);
    }

    public void putNativeData(int i, Object obj) {
        if (i >= 0 && this.nativeDataArray.get(i) == null) {
            this.nativeDataArray.put(i, (NativeData) obj);
        }
    }

    public Object getNativeDataById(int i) {
        if (i >= 0) {
            return this.nativeDataArray.get(i);
        }
        return null;
    }

    public void showNatSplash(NativeData nativeData) {
        NativeSplashView nativeSplashView2 = this.nativeSplashView;
        if (nativeSplashView2 != null) {
            nativeSplashView2.closeAd();
        }
        ADParam adParam = nativeData.getADParam();
        this.nativeSplashView = new NativeSplashView(CoreManager.getInstance().getApplication(), (NativeAdData) nativeData);
        show(adParam, SDKManager.getInstance().getADContainer(adParam), this.nativeSplashView);
    }

    public void eventCallBack(int i, int i2, Object obj) {
        IBaseView iBaseView = this.nativeViewArray.get(i);
        if (i2 == 1 && iBaseView != null) {
            iBaseView.onClick();
        }
    }

    public void closeNativeAdById(int i) {
        IBaseView baseNativeViewById = getBaseNativeViewById(i);
        if (baseNativeViewById != null) {
            baseNativeViewById.closeAd();
        }
    }

    public void closeNativeAD(String str) {
        try {
            for (int i = 0; i < this.nativeDataArray.size(); i++) {
                ADParam adParam = this.nativeDataArray.valueAt(i).getADParam();
                LogUtil.d("ad-manager", "PositionName: " + adParam.getPositionName());
                if (TextUtils.equals(adParam.getPositionName(), str) && this.nativeViewArray.get(adParam.getId()) != null) {
                    LogUtil.e("ad-manager", "SDKManager closeNativeAD adParam.id=" + adParam.getId());
                    closeNativeAdById(adParam.getId());
                    return;
                }
            }
        } catch (Exception e2) {
            LogUtil.e("ad-manager", "SDKManager closeNativeAD error", e2);
        }
    }

    private void show(final ADParam adParam, ADContainer aDContainer, final IBaseView iBaseView) {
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
        if (aDContainer != null) {
            iBaseView.showAd(aDContainer);
        } else {
            iBaseView.showAd(SDKManager.getInstance().getADContainer(adParam));
        }
    }
}

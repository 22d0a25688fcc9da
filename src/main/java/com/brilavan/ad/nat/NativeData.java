package com.brilavan.ad.nat;

import com.brilavan.ad.common.ADParam;

/**
 * 平台加载到的原生广告数据，属于一个广告位
 */
public abstract class NativeData {
    /** 下载类广告的下载进度 */
    public interface DownloadListener {
        void downloadActive(int progress);

        void downloadFailed(int progress, String info);

        void downloadFinished();

        void appInstalled();
    }

    private final ADParam adParam;

    public NativeData(ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getADParam() {
        return adParam;
    }
}

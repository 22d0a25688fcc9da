package com.brilavan.ad.common;

/**
 * 广告平台配置：平台名与该平台的应用 ID
 */
public class ADSourceParam {
    private final String platformName;
    private final String appId;

    public ADSourceParam(String platformName, String appId) {
        this.platformName = platformName;
        this.appId = appId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getAppId() {
        return appId;
    }
}

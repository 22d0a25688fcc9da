package com.brilavan.ad.common;

/**
 * 广告加载或展示的错误：框架错误码与描述，以及平台自己的错误码与信息
 */
public class ADError {
    private final String code;
    private final String desc;
    private final String platformCode;
    public String platformMSG;

    public ADError(String code, String desc, String platformCode, String platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformCode() {
        return platformCode;
    }
}

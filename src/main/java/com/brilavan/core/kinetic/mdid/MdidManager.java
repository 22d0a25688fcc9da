package com.brilavan.core.kinetic.mdid;

/**
 * 设备补充标识。本包未接入移动安全联盟 SDK，没有其它标识时返回空串
 */
public class MdidManager {
    private static final MdidManager instance = new MdidManager();

    public static MdidManager getInstance() {
        return instance;
    }

    public String getOther() {
        return "";
    }
}

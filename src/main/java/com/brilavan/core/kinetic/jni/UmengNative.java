package com.brilavan.core.kinetic.jni;

import com.brilavan.core.common.utils.LogUtil;

/**
 * 友盟事件上报入口。本包不带友盟 SDK，事件只写入日志
 */
public class UmengNative {

    public static void event(String eventId) {
        LogUtil.i("UmengNative", "event " + eventId);
    }
}

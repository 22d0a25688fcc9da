package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.MMConfig;

public class MmChnlManager {

    /** MMChnl 配置值，未加载或没有该键时为空串 */
    public static String getValueForKey(String key) {
        MMConfig config = CoreManager.getInstance().getMMConfig();
        return config == null ? "" : config.getValue(key, "");
    }
}

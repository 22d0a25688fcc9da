package com.brilavan.ad.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 模板（yuans）广告的工具
 */
public class NativeYuansUtil {

    /** 让平台的模板 View 占满所在容器的宽度 */
    public static void setWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }
}

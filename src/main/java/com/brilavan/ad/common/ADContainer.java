package com.brilavan.ad.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 一个 Activity 上放广告的容器：广告 View 放在内容区上层，横幅放在底部的 "banner" 布局里
 */
public class ADContainer {
    private final Activity activity;
    private final HashMap<String, ViewGroup> layouts = new HashMap<>();

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String adType) {
        ViewGroup parent = "banner".equals(adType) ? getLayout("banner") : (ViewGroup) activity.findViewById(android.R.id.content);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        parent.addView(view);
    }

    /** 按名字取放广告的布局，没有时在内容区底部创建 */
    public ViewGroup getLayout(String name) {
        ViewGroup layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            layouts.put(name, layout);
        }
        return layout;
    }
}

package com.brilavan.core.kinetic.api;

import android.app.Application;
import android.content.Context;

/**
 * 游戏应用入口，交给 CoreManager 启动各模块
 */
public class CoreApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CoreManager.getInstance().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.getInstance().applicationOnCreate(this);
    }
}

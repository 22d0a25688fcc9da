package com.brilavan.core.common.router.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 接收应用与 Activity 生命周期的模块服务
 */
public interface ManagerService {
    void initManager();

    void init(Context context);

    void applicationOnCreate(Application application);

    void applicationAttachBaseContext(Application application, Context base);

    void activityOnCreate(Activity activity);

    void activityOnDestory(Activity activity);

    void activityOnPause(Activity activity);

    void activityOnResume(Activity activity);
}

package com.brilavan.extensions;

import android.app.Activity;
import android.app.Application;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.extensions.login.NoLoginAntiAddictionExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理各扩展：应用启动时 init 一次，首个 Activity 创建时 reInit 一次
 */
public class ExtentionManager {
    private static final String TAG = "ExtentionManager";
    private static final ExtentionManager instance = new ExtentionManager();

    private final List<BaseExtention> extentions = new ArrayList<>();
    private Application application;

    public static ExtentionManager getInstance() {
        return instance;
    }

    private ExtentionManager() {
        extentions.add(NoLoginAntiAddictionExt.getInstance());
    }

    public void applicationAttachBaseContext(Application application) {
        this.application = application;
    }

    public void applicationOnCreate(Application application) {
        this.application = application;
    }

    public void init() {
        for (BaseExtention ext : extentions) {
            if (!ext.isExecInit) {
                ext.isExecInit = true;
                LogUtil.i(TAG, "init " + ext.getClass().getSimpleName());
                ext.init(application);
            }
        }
    }

    public void activityOnCreate(Activity activity) {
        for (BaseExtention ext : extentions) {
            if (ext.isExecInit && !ext.isExecReInit) {
                ext.isExecReInit = true;
                LogUtil.i(TAG, "reInit " + ext.getClass().getSimpleName());
                ext.reInit(activity);
            }
        }
    }

    public void activityOnPause(Activity activity) {
    }

    public void activityOnResume(Activity activity) {
    }
}

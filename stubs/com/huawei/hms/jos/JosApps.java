package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for HMS JOS (JosApps): init only logs; the update check finds no store update (no ApkUpgradeInfo in the
 * answer), since no app store is reachable.
 */
public class JosApps {

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return () -> Log.i("JosApps", "init " + activity.getPackageName());
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient() {
            @Override
            public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
                callBack.onUpdateInfo(new Intent().putExtra("failreason", "no update for " + context.getPackageName()));
            }

            @Override
            public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
                Log.i("JosApps", "update dialog " + info);
            }
        };
    }
}

package com.huawei.hms.api;

import android.app.Application;

/** Stand-in for HMS base HuaweiMobileServicesUtil: keeps the application handed to HMS. */
public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}

package com.huawei.hms.jos;

/** Stand-in for the HMS JOS apps client. */
public interface JosAppsClient {
    void init();
}

package com.huawei.hms.api;

/** Stand-in for the HMS 2.x Api descriptor added to a HuaweiApiClient. */
public class Api<O> {
    public Api(String name) {
    }
}

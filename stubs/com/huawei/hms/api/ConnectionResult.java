package com.huawei.hms.api;

/** Stand-in for the HMS 2.x connection failure result (a parameter type only). */
public class ConnectionResult {
}

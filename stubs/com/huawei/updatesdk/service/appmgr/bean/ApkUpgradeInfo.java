package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Stand-in for the Huawei UpdateSDK upgrade info (a type only). */
public class ApkUpgradeInfo implements Serializable {
}

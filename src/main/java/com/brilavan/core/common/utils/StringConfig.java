package com.brilavan.core.common.utils;

/**
 * MMKV 中保存的买量归因字段
 */
public class StringConfig {
    public static final String dn_group_id = "dn_group_id";
    public static final String dn_plan_id = "dn_plan_id";
    public static final String dn_advertisement_id = "dn_advertisement_id";
}

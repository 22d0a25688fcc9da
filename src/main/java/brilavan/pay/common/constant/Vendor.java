/*
 * Device-maker names, sub-brands included, grouped as a StringDef for device-type values. Every
 * constant is lowercase, so a case-sensitive comparison only matches a manufacturer string that
 * has been lowercased first.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

// 设备类型
@StringDef(value = {
        Vendor.DEVICE_XIAOMI,
        Vendor.DEVICE_MI,
        Vendor.DEVICE_REDMI,
        Vendor.DEVICE_HUAWEI,
        Vendor.DEVICE_HONOR,
        Vendor.DEVICE_OPPO,
        Vendor.DEVICE_REALME,
        Vendor.DEVICE_ONEPLUS,
        Vendor.DEVICE_NOVA,
        Vendor.DEVICE_VIVO})
public @interface Vendor {
    String DEVICE_XIAOMI = "xiaomi"; //小米
    String DEVICE_MI = "mi";
    String DEVICE_REDMI = "redmi";
    String DEVICE_HUAWEI = "huawei";
    String DEVICE_HONOR = "honor";
    String DEVICE_OPPO = "oppo";
    String DEVICE_REALME = "realme";
    String DEVICE_ONEPLUS = "oneplus";
    String DEVICE_NOVA = "nova";
    String DEVICE_VIVO = "vivo";
}

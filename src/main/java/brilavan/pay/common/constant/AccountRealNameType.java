/*
 * Real-name status as string codes: "1" means real-name (including verified), "0" not real-name,
 * and "-1" not yet fetched.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

//是否实名(包括已实名认证)
@StringDef(value = {
        AccountRealNameType.TYPE_REAL_NAME,
        AccountRealNameType.TYPE_NOT_REAL_NAME,
        AccountRealNameType.TYPE_UNKNOWN})
public @interface AccountRealNameType {
    String TYPE_REAL_NAME = "1";//实名（认证）
    String TYPE_NOT_REAL_NAME = "0";//未实名
    String TYPE_UNKNOWN = "-1";//未获取
}

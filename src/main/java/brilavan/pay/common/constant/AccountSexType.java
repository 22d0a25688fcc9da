/*
 * Sex as string codes, "1" male, "0" female and "-1" unknown, checked through StringDef.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

//性别
@StringDef(value = {
        AccountSexType.TYPE_MAN,
        AccountSexType.TYPE_WOMAN,
        AccountSexType.TYPE_UNKNOWN})
public @interface AccountSexType {
    String TYPE_MAN = "1";//男
    String TYPE_WOMAN = "0";//女
    String TYPE_UNKNOWN = "-1";//未知
}

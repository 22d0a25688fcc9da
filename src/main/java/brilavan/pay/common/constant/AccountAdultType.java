/*
 * Adult status as string codes: "1" adult, "0" minor, "-1" unknown; StringDef lets lint check that
 * annotated strings are one of these.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

//是否成年用户
@StringDef({
        AccountAdultType.TYPE_ADULT,
        AccountAdultType.TYPE_NOT_ADULT,
        AccountAdultType.TYPE_UNKNOWN
})
public @interface AccountAdultType {
    String TYPE_ADULT = "1";//成年
    String TYPE_NOT_ADULT = "0";//未成年
    String TYPE_UNKNOWN = "-1";//未知
}

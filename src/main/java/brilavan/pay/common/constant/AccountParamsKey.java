/*
 * JSON keys shared by the account center and the game for real-name status, adult flag, sex, age
 * and whether play is allowed; StringDef groups the five keys for lint checks.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

//账号中心与游戏端json数据中的key
@StringDef(value = {
        AccountParamsKey.KEY_REALNAME,
        AccountParamsKey.KEY_ADULT,
        AccountParamsKey.KEY_SEX,
        AccountParamsKey.KEY_AGE,
        AccountParamsKey.KEY_PLAYABLE})
public @interface AccountParamsKey {
    String KEY_REALNAME = "realname";//实名认证
    String KEY_ADULT = "adult";//是否成年
    String KEY_SEX = "sex";//性别
    String KEY_AGE = "age";//年龄
    String KEY_PLAYABLE = "playable";//是否可以游戏
}

/*
 * Event names sent for account milestones: user data returned, login screen shown, login
 * succeeded, real-name screen shown and anti-addiction screen shown. StringDef limits annotated
 * strings to these five names, so adding an event means adding it both here and to the annotation
 * list.
 */
package brilavan.pay.common.constant;

import androidx.annotation.StringDef;

@StringDef({
        AccountEvent.EVENT_USER_INFO_POST,
        AccountEvent.EVENT_LOGIN_POP,
        AccountEvent.EVENT_LOGIN_SECCESS,
        AccountEvent.EVENT_REALNAME_POP,
        AccountEvent.EVENT_ADULT_POP})
public @interface AccountEvent {
    String EVENT_USER_INFO_POST = "app_userinfo_post";//返回用户数据
    String EVENT_LOGIN_POP = "app_login_ui_pop";//显示登录界面
    String EVENT_LOGIN_SECCESS = "app_login_succ";//登录成功
    String EVENT_REALNAME_POP = "app_realname_pop";//实名认证界面显示
    String EVENT_ADULT_POP = "app_antiaddiction_pop";//防沉迷界面显示
}

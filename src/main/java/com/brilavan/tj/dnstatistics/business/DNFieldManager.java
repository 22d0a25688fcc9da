/*
 * Builds the JSON header that carries device, app and user attributes for an upload batch. It
 * reads nearly everything from SystemInformation and the group and campaign ids from Utils. Fields
 * copied in SystemInformation.init() hold whatever was captured then, while getter-backed fields
 * are fetched anew on every call. Each call returns a new object ending with an empty "events"
 * array for the caller to fill.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.SystemInformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNFieldManager {
    static private DNFieldManager instance;

    public static DNFieldManager getInstance() {
        if (instance == null)
            instance = new DNFieldManager();

        return instance;
    }

    private DNFieldManager() {

    }

    /**
     * If a put throws, the error is logged and the returned object holds only the fields added
     * before it, so the caller gets a partial header rather than an exception. A getter that
     * returns null leaves its key out, because JSONObject.put with a null value removes the key.
     */
    public JSONObject getSDKField() {
        JSONObject field = new JSONObject();
        try {
            field.put("lsn", SystemInformation.getInstance().getLsn());
            field.put("lsn_new", SystemInformation.getInstance().getLsnNew());
            field.put("lsn_model", SystemInformation.getInstance().getLsnModel());
            field.put("buy_id", SystemInformation.getInstance().getBuyId());
            field.put("buy_act", SystemInformation.getInstance().getBuyAct());
            field.put("is_wifi", SystemInformation.getInstance().is_wifi);
            field.put("imei", SystemInformation.getInstance().getImei());
            field.put("idfa", SystemInformation.getInstance().idfa);
            field.put("oaid", SystemInformation.getInstance().getOaid());
            field.put("uuid", SystemInformation.getInstance().uuid);
            field.put("gaid", SystemInformation.getInstance().getGaid());
            field.put("umid", SystemInformation.getInstance().getUMID());
            field.put("login_id", SystemInformation.getInstance().getLoginId());
            field.put("android_id", SystemInformation.getInstance().getAndroidId());
            field.put("userTag", SystemInformation.getInstance().getUserTag());
            field.put("isNewUser", SystemInformation.getInstance().isNewUser);
            field.put("appid", SystemInformation.getInstance().appid);
            field.put("channel", SystemInformation.getInstance().channel);
            field.put("sub_channel", SystemInformation.getInstance().sub_channel);
            field.put("pid", SystemInformation.getInstance().pid);
            field.put("ver", SystemInformation.getInstance().ver);
            field.put("os", SystemInformation.getInstance().os);
            //是否是测试环境
            field.put("is_test_environment", SystemInformation.getInstance().getEnvironment());
            field.put("group_id", Utils.getGroupId());
            field.put("campaign_id", Utils.getPlanId());

            field.put("os_version", SystemInformation.getInstance().os_version);
            field.put("brand", SystemInformation.getInstance().brand);
            field.put("model", SystemInformation.getInstance().model);
            field.put("city", SystemInformation.getInstance().getCity());
            field.put("country", SystemInformation.getInstance().country);
            field.put("wifissid", SystemInformation.getInstance().getWifissid());
            field.put("carrier", SystemInformation.getInstance().getCarrier());
            //设备当前ip
            field.put("ip", SystemInformation.getInstance().getIP());

            field.put("mac", SystemInformation.getInstance().getMac());
            field.put("pn", SystemInformation.getInstance().pkn_name);
            // The active flag and retry count are numbers in the JSON, unlike the string-typed
            // attributes above.
            field.put("active_flag", SystemInformation.getInstance().getActiveFlag());
            field.put("retrytimes", SystemInformation.getInstance().retrytimes);
            field.put("pid", SystemInformation.getInstance().pid);

            // Empty placeholder; the header carries no events until the caller adds them.
            field.put("events", new JSONArray());

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e("tj-dnstatistics", "getField " + ex.getMessage());
        }
        return field;
    }
}

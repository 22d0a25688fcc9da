package com.huawei.hms.support.hwid.result;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the signed-in HUAWEI ID account. */
public class AuthHuaweiId {
    private final String openId;
    private final String displayName;
    private final String idToken;

    public AuthHuaweiId(String openId, String displayName, String idToken) {
        this.openId = openId;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("openId", openId).put("displayName", displayName).put("idToken", idToken).toString();
    }

    @Override
    public String toString() {
        return "AuthHuaweiId{openId=" + openId + ", displayName=" + displayName + "}";
    }
}

package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;

import java.util.UUID;

/**
 * 应用与设备参数
 */
public class Utils {
    public static final String KEY_BUY_ID = "mmkv_buy_id";
    public static final String KEY_BUY_ACT = "mmkv_buy_act";

    private static Context ctx() {
        return CoreManager.getInstance().getContext();
    }

    private static String cfg(String key) {
        return ConfigVigame.getInstance().getValue(key);
    }

    public static String get_appid() {
        return cfg("appid");
    }

    public static String get_prjid() {
        return cfg("prjid");
    }

    public static String get_appkey() {
        return cfg("appkey");
    }

    public static String getChannel() {
        return cfg("channel");
    }

    public static String getSubChannel() {
        return cfg("sub_channel");
    }

    /** 配置 db 为 1 时是测试环境 */
    public static int getDB() {
        return "1".equals(cfg("db")) ? 1 : 0;
    }

    /** 服务器地址：配置 host 中的 {prefix} 换成 prefix，再接上 path */
    public static String getHostUrl(String prefix, String path) {
        return cfg("host").replace("{prefix}", prefix) + path;
    }

    public static String get_brand() {
        return android.os.Build.BRAND;
    }

    public static String get_package_name() {
        return ctx().getPackageName();
    }

    public static String get_app_ver() {
        try {
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 设备唯一标识，首次生成后保存 */
    public static synchronized String get_uuid() {
        String uuid = MMKVUtils.getString("BM_D_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            MMKVUtils.putString("BM_D_UUID", uuid);
        }
        return uuid;
    }

    public static String get_dnid() {
        return get_uuid();
    }

    public static String get_c_lsn() {
        return String.valueOf(MMKVUtils.getInt("BM_V_LSN", 0));
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Android 10 起应用无法读取 imei */
    public static String get_imei() {
        return "";
    }

    public static String get_oaid() {
        return "";
    }

    public static String getAdvertisingId(Context context) {
        return "";
    }

    /** 0 无网络，1 移动网络，2 wifi */
    public static int get_net_state() {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    private static WifiInfo wifiInfo() {
        try {
            WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiSSID() {
        WifiInfo info = wifiInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static String get_mac() {
        WifiInfo info = wifiInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public static String getMoblieOperatorType() {
        TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    public static String getNormalBuyID() {
        return MMKVUtils.getString(KEY_BUY_ID, "");
    }

    public static String getNormalBuyAct() {
        return MMKVUtils.getString(KEY_BUY_ACT, "");
    }

    public static String getGroupId() {
        return MMKVUtils.getString(StringConfig.dn_group_id, "");
    }

    public static String getPlanId() {
        return MMKVUtils.getString(StringConfig.dn_plan_id, "");
    }
}

/*
 * Holds the device, app and user attributes that go into each uploaded statistics record, as one
 * instance shared across the process. init() copies values that stay fixed for a run into public
 * fields once: identifiers, channel, version, OS and locale data, and network type. Readers see
 * whatever was captured at that call, and the fields keep their empty defaults until then. The
 * getter methods instead fetch their value from the underlying utilities on every call, so values
 * such as city, IP or login id reflect the state at the moment a record is built.
 */
package com.brilavan.tj.dnstatistics;

import android.os.Build;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Locale;

public class SystemInformation {
    public String idfa = "";
    public String uuid = "";
    /**
     * Filled at init() from the user type DNLogicManager reports, and kept as a String.
     */
    public String isNewUser = "";
    public String appid = "";
    public String channel = "";
    public String sub_channel = "";
    public String pid = "";
    public String ver = "";
    /**
     * 系统名称
     */
    public String os = "Android";
    /**
     * 系统版本
     */
    public String os_version = "";
    /**
     * 操作系统厂商
     */
    public String brand = "";
    /**
     * 操作系统机型
     */
    public String model = "";
    /**
     * Country part of the default locale at init() time; empty when that locale has no region.
     */
    public String country = "";
    /**
     * 是否为wifi网络，"1"是，"0"否
     */
    public String is_wifi = "0";

    /**
     * app包名
     */
    public String pkn_name = "";

    /**
     * Written into every record by DNFieldManager as "retrytimes"; nothing in this class changes
     * it, so it stays 0 unless other code sets it.
     */
    public int retrytimes = 0;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    private SystemInformation() {

    }

    static private SystemInformation instance;

    /**
     * Must run before DNFieldManager.getSDKField(), otherwise the copied fields are still their
     * empty defaults. Network state code 2 gives is_wifi "1"; any other code gives "0".
     */
    public void init() {
        uuid = Utils.get_uuid();
        isNewUser = DNLogicManager.getInstance().getUserType();
        appid = Utils.get_appid();
        channel = Utils.getChannel();
        sub_channel = Utils.getSubChannel();
        pid = Utils.get_prjid();
        ver = Utils.get_app_ver();
        os_version = android.os.Build.VERSION.RELEASE;
        brand = android.os.Build.BRAND;
        model = android.os.Build.MODEL;
        country = Locale.getDefault().getCountry();
        pkn_name = Utils.get_package_name();
        is_wifi = (Utils.get_net_state() == 2) ? "1" : "0";
    }

    public String getLsn() {
        return Utils.get_c_lsn();
    }

    public String getLsnNew() {
        return Utils.get_dnid();
    }

    public String getLsnModel() {
        return MdidManager.getInstance().getOther();
    }

    public String getOaid() {
        return Utils.get_oaid();
    }

    public String getGaid() {
        return Utils.getAdvertisingId(DNLogicManager.getInstance().mContext);
    }

    public String getImei() {
        return Utils.get_imei();
    }

    public String getCity() {
        return DNDataUtils.getInstance().city;
    }

    public String getIP() {
        return DNDataUtils.getInstance().ip;
    }

    public String getAndroidId() {
        return Utils.get_androidid();
    }

    public String getUserTag() {
        return MmChnlManager.getValueForKey("sid");
    }

    public String getWifissid() {
        return Utils.getWifiSSID();
    }

    public String getCarrier() {
        // String.valueOf turns the numeric operator type into text, so a type of 1 is sent as "1".
        return String.valueOf(Utils.getMoblieOperatorType());
    }

    public String getMac() {
        return Utils.get_mac();
    }

    public String getBuyId() {
        return Utils.getNormalBuyID();
    }

    public String getBuyAct() {
        return Utils.getNormalBuyAct();
    }

    public String getUMID() {
        return  DNDataUtils.getInstance().getUMid(DNLogicManager.getInstance().mContext);
    }

    public int getEnvironment() {
        return Utils.getDB();
    }

    public String getLoginId() {
        return  DNDataUtils.getInstance().getLoginId();
    }

    public int getActiveFlag(){
        // Reads the flag persisted under "mmkv_active_flag"; returns 0 when nothing was ever
        // stored.
        return MMKVUtils.getInt("mmkv_active_flag",0);
    }
}

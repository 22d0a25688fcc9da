/*
 * Same preferences logic as HuaweiSP, but the context is bound at construction. It is a lazy
 * singleton that reads and writes isFirstRun, isReadProtocol and isAgreeProtocol in the "Config"
 * file, so both classes see the same values. The consent dialog uses it to store the user's
 * choice, and isAgreeProtocol passes a stored agreement to HwPPS and HiAd once per instance.
 */
package com.brilavan.huawei.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.pps.HwPPS;
import com.huawei.openalliance.ad.inter.HiAd;

public class SettingsUtil {

    private static SettingsUtil instance;
    private static final String SP_NAME = "Config";

    private boolean isSetAgreeProtocol = false;

    public static SettingsUtil getInstance(Context context){
        if (instance == null){
            // Only the first caller's context is kept; contexts passed on later calls are ignored.
            instance = new SettingsUtil(context);
        }
        return instance;
    }

    private Context mContext;

    private SettingsUtil(Context context){
        mContext = context;
    }

    /**
     * The first call over the app's installed lifetime returns true and stores false; every later
     * call returns false.
     */
    public boolean isFristRun(){
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("isFirstRun",true);
        SharedPreferences.Editor editor = sp.edit();
        if(result == false){
            return false;
        }else{
            editor.putBoolean("isFirstRun",false);
            editor.commit();
            return true;
        }
    }

    public boolean isReadProtocol(){
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean("isReadProtocol",false);
    }

    public boolean isAgreeProtocol(){
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("isAgreeProtocol",false);
        // The first true reading confirms the agreement in HwPPS and enables user info on both
        // HiAd instances; the flag skips this on later calls.
        if (result && !isSetAgreeProtocol){
            isSetAgreeProtocol = true;
            HwPPS.getInstance(mContext).confirmAgreement(true);
            HiAd.getInstance(mContext).enableUserInfo(true);
            HiAd.getInnerInstance(mContext).enableUserInfo(true);
        }
        return result;
    }

    public void userAgree(){
        // Only the public HiAd instance is updated here; the inner instance and HwPPS are handled
        // by isAgreeProtocol.
        HiAd.getInstance(mContext).enableUserInfo(true);
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAgreeProtocol",true);
        editor.putBoolean("isReadProtocol",true);
        editor.commit();
    }

    public void userDecline(){
        HiAd.getInstance(mContext).enableUserInfo(false);
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAgreeProtocol",false);
        // A decline still marks the protocol as read, leaving isReadProtocol true while
        // isAgreeProtocol is false.
        editor.putBoolean("isReadProtocol",true);
        editor.commit();
    }

    public static boolean getMetaDataBooleanFromAppication(Context context, String key){
        boolean result = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns false when the meta-data or the key is missing, or when any exception
            // occurs.
            result = appInfo.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

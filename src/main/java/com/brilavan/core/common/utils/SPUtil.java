package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

public class SPUtil {

    private static SharedPreferences get(String spName) {
        return CoreManager.getInstance().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        return get(spName).getBoolean(key, defValue);
    }

    public static void setBoolean(String spName, String key, boolean value) {
        get(spName).edit().putBoolean(key, value).apply();
    }
}

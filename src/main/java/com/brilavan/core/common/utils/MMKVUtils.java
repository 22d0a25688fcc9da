/*
 * Wraps one multi-process MMKV store, with ID "brilavan", behind static typed getters and setters
 * that each fetch the store through getMMKV. init must run before any other call. It initializes
 * MMKV once per process, then runs a one-time migration into this store and records completion
 * with the MMKV_SAVED flag.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

public final class MMKVUtils {

    /**
     * Set after the first init so MMKV.initialize and the migration run at most once per process.
     */
    private static boolean initialized = false;
    private MMKVUtils() {
    }

    public static void init(Context context) {
        if (!initialized) {
            MMKV.initialize(context);
            MMKVUtils.migrateLegacyData(context);
        }
        initialized = true;
    }

    private static void migrateLegacyData(Context context) {
        // Migration runs only when this store has no nonzero BM_V_LSN and the MMKV_SAVED flag is
        // unset.
        if (MMKVUtils.getInt("BM_V_LSN", 0) == 0 && !MMKVUtils.getBoolean("MMKV_SAVED", false)) {
            // A nonzero BM_V_LSN in the default store is copied alone; otherwise the whole
            // "mainxxx" SharedPreferences file is imported, so the two sources are never combined.
            if (MMKV.defaultMMKV().getInt("BM_V_LSN", 0) != 0) {
                MMKVUtils.putInt("BM_V_LSN", MMKV.defaultMMKV().getInt("BM_V_LSN", 0));
            } else {
                SharedPreferences tempPreferences = context.getSharedPreferences("mainxxx", Context.MODE_PRIVATE);
                getMMKV().importFromSharedPreferences(tempPreferences);
            }
            if (!TextUtils.isEmpty(MMKV.defaultMMKV().getString("BM_D_UUID",""))) {
                MMKVUtils.putString("BM_D_UUID", MMKV.defaultMMKV().getString("BM_D_UUID",""));
            }
            // Without this flag, a store whose BM_V_LSN stayed 0 would repeat the migration on
            // every later process start.
            MMKVUtils.putBoolean("MMKV_SAVED", true);
        }
    }

    public static MMKV getMMKV() {
        // MULTI_PROCESS_MODE lets several processes share this store.
        return MMKV.mmkvWithID("brilavan", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * This also erases MMKV_SAVED, so the migration can run again at the next process start.
     */
    public static void clear() {
        getMMKV().clearAll();
    }

    public static String getString(String key, String defValue) {
        return MMKVUtils.getMMKV().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return MMKVUtils.getMMKV().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return MMKVUtils.getMMKV().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return MMKVUtils.getMMKV().getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return MMKVUtils.getMMKV().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        MMKVUtils.getMMKV().putString(key, value);
    }

    public static void putInt(String key, int value) {
        MMKVUtils.getMMKV().putInt(key, value);
    }

    public static void putLong(String key, long value) {
        MMKVUtils.getMMKV().putLong(key, value);
    }

    public static void putFloat(String key, float value) {
        MMKVUtils.getMMKV().putFloat(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        MMKVUtils.getMMKV().putBoolean(key, value);
    }

    public static boolean contains(String key) {
        return MMKVUtils.getMMKV().contains(key);
    }

    public static void remove(String key) {
        MMKVUtils.getMMKV().remove(key);
    }
}

/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves.
 * Only getUmengZID: a stable id for the device, derived from its android id and build fingerprint.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UMConfigure {

    public static String getUmengZID(Context context) {
        if (context == null) return "";
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.FINGERPRINT + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}

/*
 * Static helpers for the pay module: integer switches read from the channel config, a network
 * check, a sleep, and a forced app exit. Switch lookups use the in-memory MMConfig from
 * CoreManager first, and only when none is held do they parse the MMChnl element of
 * VigamePrefs.xml in the app's files directory. A missing config, an empty value or a non-numeric
 * value all give -1, and the boolean wrappers count any nonzero value as on. forceExitApp removes
 * app tasks, kills every other process listed by getRunningAppProcesses, finishes the activity,
 * then kills its own process.
 */
package brilavan.pay.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.MMConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import brilavan.pay.common.callback.IExitCallback;

public class PayUtils {
    private static final String TAG = "pay-";

    /**
     * True unless the "auth" value is exactly 0; an absent or unreadable value (-1) also gives
     * true.
     */
    public static boolean authOpen() {
        boolean open = getMmcValue("auth");
        LogUtil.d(TAG, "auth = " + open);
        return open;
    }

    public static boolean indulgeOpen() {
        boolean open = getMmcValue("indulge");
        LogUtil.d(TAG, "indulge = " + open);
        return open;
    }

    public static boolean moreOpen() {
        boolean open = getMmcValue("more");
        LogUtil.d(TAG, "more = " + open);
        return open;
    }

    public static boolean loginOpen() {
        boolean open = getMmcValue("clogin");
        LogUtil.d(TAG, "clogin = " + open);
        return open;
    }

    /**
     * Worked cases: "1" gives true, "0" gives false, and an empty or bad value becomes -1, which
     * also gives true.
     */
    private static boolean getMmcValue(String key) {
        return getMmcValueAsInt(key) != 0;
    }

    /**
     * Returns the parsed integer for key, or -1 when no config is held or saved, when the value is
     * empty, or when it fails to parse; for example "2" gives 2 and "abc" gives -1.
     */
    public static int getMmcValueAsInt(String key) {
        //优先从内存中拿配置参数
        MMConfig mmConfig = CoreManager.getInstance().getMMConfig();
        // Fallback for when CoreManager holds no config yet: rebuild one from the XML saved on
        // disk, skipping a null or empty string.
        if (mmConfig == null) {
            String config = getSavedConfig("MMChnl");
            if (config != null && config.length() > 0)
                mmConfig = MMConfig.createFromXml(config);
        }
        if (mmConfig != null) {
            String value = mmConfig.getValue(key, "");
            LogUtil.d(TAG, "key = " + key + " mmc-value = " + value);
            if (TextUtils.isEmpty(value)) {
                return -1;
            }
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the text of the first element named configType under the root of VigamePrefs.xml, or
     * null when the file is missing, fails to parse or lacks that element; try-with-resources
     * closes the stream on every path.
     */
    private static String getSavedConfig(String configType) {
        File file = new File(CoreManager.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "VigamePrefs.xml");
        DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        try (FileInputStream stream = new FileInputStream(file)) {
            Document docInfo = mDocumentBuilderFactory.newDocumentBuilder().parse(stream);
            Element rootNode = docInfo.getDocumentElement();
            Element configNode = (Element) rootNode.getElementsByTagName(configType).item(0);
            return configNode == null ? null : configNode.getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An interrupt ends the sleep early, and because the exception is only printed, the caller
     * gets a normal return.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null activity or no active network gives false; otherwise the result is the active
     * network's isAvailable.
     */
    public static boolean isConnectNetwork(Activity activity) {
        if (activity == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    public static void forceExitApp(Activity activity) {
        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks exists only from LOLLIPOP onward, so older devices skip straight to killing
        // processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            if (appTasks != null) {
                for (ActivityManager.AppTask task : appTasks) {
                    LogUtil.i(TAG, "appTasks item =" + task.getTaskInfo());
                    task.finishAndRemoveTask();
                }
            }
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            LogUtil.d(TAG, "info processName = " + info.processName);
            // The current pid is skipped so the loop keeps running to the end; this process is
            // killed last, after the activity finishes.
            if (info.pid != android.os.Process.myPid()) {
                LogUtil.d(TAG, "info pid = " + info.processName);
                android.os.Process.killProcess(info.pid);
            }
        }

        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * onProcess runs first, if a callback is given, so it finishes before any task or process is
     * torn down.
     */
    public static void forceExitApp(Activity activity, IExitCallback callback) {
        if (callback != null) {
            callback.onProcess();
        }
        forceExitApp(activity);
    }
}

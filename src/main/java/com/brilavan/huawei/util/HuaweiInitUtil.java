/*
 * Gates consent at startup and passes the user's agreement on to waiting code. initSdk does its
 * check once per process: if HuaweiSP finds no stored agreement, it opens
 * HuaweiProtocolDialogActivity. That dialog's positive button later calls agreed(), which runs
 * every callback added through addAgreeCallBack and then drops them. Screen size lookups from the
 * default display are also offered here.
 */
package com.brilavan.huawei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.huawei.protocol.HuaweiProtocolDialogActivity;

import java.util.ArrayList;

public class HuaweiInitUtil {

    public final static String TAG = "Huawei_AD";
    private static boolean isDebug = false;
    /**
     * Set to false on the first initSdk call, so later calls only log.
     */
    private static boolean canInitSDk = true;
    private static ArrayList<AgreeCallBack> callBacks = new ArrayList<>();

    public static void initSdk(Activity activity) {
        LogUtil.i(TAG, "initSdk");
        if (canInitSDk) {
            canInitSDk = false;
            boolean isAgree = HuaweiSP.getInstance().isAgreeProtocol(activity);
            if(!isAgree){
                activity.startActivity(new Intent(activity,HuaweiProtocolDialogActivity.class));
            }
        }
    }
    public static void addAgreeCallBack(AgreeCallBack callBack){
        HuaweiInitUtil.callBacks.add(callBack);
    }

    public static void agreed(){
        // Callbacks registered after this call stay queued until agreed() runs again.
        if (callBacks.size()>0){
            for (AgreeCallBack callBack : callBacks){
                callBack.agree();
            }
            // Clearing after the loop means each registration fires at most once.
            callBacks.clear();
        }
    }

    public static int getScreenWidth(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel metrics of the default display; getScreenHeight repeats the same lookup for
        // height.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    public static int getScreenHeight(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public interface AgreeCallBack{
        void agree();
    }
}

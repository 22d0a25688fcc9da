/*
 * Returns the screen width or height in pixels from the activity's display metrics, or 0 when the
 * activity is null.
 */
package brilavan.pay.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UiHelper {


    // 获取屏幕宽度（像素）
    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        return metric.widthPixels;
    }

    // 获取屏幕高度（像素）
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        return metric.heightPixels;
    }
}

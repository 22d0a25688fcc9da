/*
 * Decides whether to prompt the user for real-name authorization and shows the prompt at most once
 * per install. initAuthCfg returns at once if the persisted healthFlag/isHealthFlag value is set.
 * Otherwise it waits for the first successful MM config load and, after a delay, calls
 * getApproveKey. That method checks PayUtils.authOpen and the channel value healthFlag, then sends
 * main-channel builds to the brand-specific showApproveChannelDialog and other builds to
 * showApproveCommonDialog. The brand path sets the persisted flag, so later launches stop at the
 * first check in initAuthCfg.
 */
package brilavan.pay.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brilavan.core.common.GlobalHandler;
import com.brilavan.core.common.ui.Toast;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.api.Constant;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.jni.UmengNative;

import brilavan.lanreLio.common.R;
import brilavan.pay.common.dialog.ApproveDialog;
import brilavan.pay.common.dialog.HuaweiAuthDialogActivity;
import brilavan.pay.common.dialog.MiAuthDialogActivity;
import brilavan.pay.common.dialog.VivoAuthDialogActivity;
import brilavan.pay.common.utils.PayUtils;

public class PayComManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static PayComManager sInstance = new PayComManager();

    private static final String TAG = "pay-common";

    /**
     * MMKV key that other code sets once the game screen has shown; the background poll waits on
     * it.
     */
    public static String GAME_OPEN_ACTIVITY_HAS_SHOW = "game_open_activity_has_show";

    public static PayComManager getInstance() {
        return sInstance;
    }

    /**
     * Set on the first successful MM config callback so that later callbacks on the same instance
     * schedule nothing.
     */
    private boolean isApprove;

    public void initAuthCfg(final boolean mainChannel) {
        LogUtil.d(TAG, "begin initAuthCfg");
        boolean isHealthFlag = SPUtil.getBoolean("healthFlag", "isHealthFlag", false);
        LogUtil.e(TAG, "isHealthFlag:" + isHealthFlag);
        // Once any brand path has set this flag, no callback is registered on this or later
        // launches.
        if (isHealthFlag) {
            return;
        }


        CoreManager.getInstance().addCfgLoadCallback(new CoreManager.CfgLoadedCallBack() {
            @Override
            public void onResult(Constant.CFGTYPE ctype, Constant.CFGCODE result) {
                // Only a successful load of the MM config type triggers the prompt; other config
                // types and failure codes are ignored.
                if (ctype != null && ctype == Constant.CFGTYPE.CTYPE_MM && result != null &&
                        result == Constant.CFGCODE.SUCCESS) {
                    if (!isApprove) {
                        LogUtil.e(TAG, "type:" + ctype + ",result:" + result);
                        isApprove = true;
                        // Default delay is 20000. A healthAuthTime of "5000" replaces it, while a
                        // value like "abc" fails to parse, is logged, and leaves 20000 in place.
                        int delayTime = 20 * 1000;
                        String healthAuthTime = ConfigVigame.getInstance().getValue("healthAuthTime");
                        if (!TextUtils.isEmpty(healthAuthTime)) {
                            try {
                                delayTime = Integer.parseInt(healthAuthTime);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "healthAuthTime e:" + e.toString());
                            }
                        }
                        HandlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The mainChannel argument from initAuthCfg is captured here and
                                // decides later which dialog path getApproveKey takes.
                                getApproveKey(mainChannel);
                            }
                        }, delayTime);
                    }
                }
            }
        });
    }

    public void showApproveChannelDialog() {
        // The brand is lowercased so that a value such as "Redmi" matches the lowercase case
        // labels below.
        String brand = Utils.get_brand().toLowerCase();
        final Activity activity = CoreManager.getInstance().getCurrentActivity();
        LogUtil.d(TAG, " brand = " + brand + " activity =" + activity + " started = " + started);
        // The started field limits this method to one run per process; a missing brand or a
        // missing current activity also ends it without any effect.
        if (TextUtils.isEmpty(brand) || null == activity || started) {
            return;
        }
        // Set before the switch, so even a branch that returns early blocks later calls.
        started = true;
        boolean loginOpen = PayUtils.loginOpen();
        LogUtil.d(TAG, "show virtual diaog loginOpen = " + loginOpen);
        switch (brand) {
            case "xiaomi":
            case "redmi":
            case "mi":
                // Returning here skips the persisted flag at the end of the method, so a later
                // launch can try again.
                if (loginOpen) {
                    return;
                }
                UmengNative.event("app_frealname_authed_pop");
                Intent intent = new Intent(activity, MiAuthDialogActivity.class);
                activity.startActivity(intent);
                break;
            case "huawei":
            case "honor":
            case "nova":
                if (loginOpen) {
                    return;
                }
                //方案弹窗，统计弹窗事件
                UmengNative.event("app_frealname_authed_pop");
                Intent huaIntent = new Intent(activity, HuaweiAuthDialogActivity.class);
                activity.startActivity(huaIntent);
                break;
            case "vivo":
                if (loginOpen) {
                    return;
                }
                //方案弹窗，统计弹窗事件
                UmengNative.event("app_frealname_authed_pop");
                Intent vivoIntent = new Intent(activity, VivoAuthDialogActivity.class);
                activity.startActivity(vivoIntent);
                break;
            case "oppo":
            case "oneplus":
            case "realme":
                // This brand group gets no dialog activity; a background poll shows a toast once
                // the game screen is up.
                oppoAuthDialogLoop();
                break;
            default:
                //兼容其他渠道
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showApproveCommonDialog();
                }
                break;
        }
        // Reached by every branch except the loginOpen early returns; it makes initAuthCfg skip
        // all later runs.
        SPUtil.setBoolean("healthFlag", "isHealthFlag", true);
    }

    /**
     * Polls on a new thread, calling PayUtils.sleep(1000) between checks, until the game-screen
     * flag is true. It then either posts a toast to the main thread when neither auth nor login is
     * open, or stops silently. Until that flag is set, the thread keeps polling.
     */
    private void oppoAuthDialogLoop() {

        final Activity activity = CoreManager.getInstance().getCurrentActivity();
        // The activity is captured once up front, so the toast later uses this activity even if
        // the current activity changes.
        if (activity == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = true;
                while (flag) {
                    //oppo方案判断条件
                    boolean isGameActivityShow = MMKVUtils.getBoolean(GAME_OPEN_ACTIVITY_HAS_SHOW, false);
                    boolean isApproveOrLogin = PayUtils.authOpen() || PayUtils.loginOpen();
                    boolean enableAuthMask = !isApproveOrLogin;
                    LogUtil.i(TAG, "game activity hasShow: " + isGameActivityShow + "  enableAuthMask =" + enableAuthMask);
                    if (isGameActivityShow && enableAuthMask) {

                        // The toast and the preference write run on the main thread through
                        // GlobalHandler because this loop runs on a worker thread.
                        GlobalHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(TAG, "auth dialog show");
                                SPUtil.setBoolean("healthFlag", "isHealthFlag", true);
                                UmengNative.event("app_frealname_authed_pop");
                                Toast.show(activity, activity.getResources().getString(R.string.verified_notify_oppo_toast));
                            }
                        });
                        flag = false;
                    } else if (isGameActivityShow && !enableAuthMask) {
                        flag = false;
                    }
                    if (!flag) {
                        break;
                    }
                    PayUtils.sleep(1000);
                }
            }
        }).start();
    }

    /**
     * Shows the generic approval dialog on the current activity only when that activity exists and
     * is neither finishing nor destroyed.
     */
    public void showApproveCommonDialog() {
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            ApproveDialog commonDialog = new ApproveDialog(activity, R.style.Approve_Dialog);
            commonDialog.show();
            UmengNative.event("app_frealname_authed_pop");
            // The window attributes are changed after show(), so the size below is applied to a
            // window that already exists.
            Window approveWin = commonDialog.getWindow();
            WindowManager.LayoutParams lp = approveWin.getAttributes();
            approveWin.setGravity(Gravity.CENTER);
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
            // The width uses 80% of the shorter screen side. For example, 1080x2340 gives a
            // minimum of 1080 and a width of 864 in any orientation.
            int minPixel = widthPixels > heightPixels ? heightPixels : widthPixels;
            lp.width = (int) ((minPixel) * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            approveWin.setAttributes(lp);
        }
    }

    /**
     * Cases: if authOpen is true, nothing happens. With mainChannel and a healthKey of "1", the
     * brand dialog is shown. With mainChannel and any other key, nothing is shown. Without
     * mainChannel and with a key of "1", the common dialog is shown.
     */
    public void getApproveKey(boolean mainChannel) {
        String healthKey = MmChnlManager.getValueForKey("healthFlag");
        boolean authOpen = PayUtils.authOpen();
        LogUtil.e(TAG, "authOpen:" + authOpen + " healthKey =" + healthKey);
        if (!authOpen) {
            boolean needShowApprove = true;
            if (mainChannel) {
                if (!TextUtils.isEmpty(healthKey) && healthKey.equals("1")) {
                    showApproveChannelDialog();
                }
                // Main-channel builds never fall through to the common dialog, even when the brand
                // dialog was not shown.
                needShowApprove = false;
            }
            //方格配置开且没有进行内部实名，走方案实名弹窗
            if (needShowApprove && !TextUtils.isEmpty(healthKey) && healthKey.equals("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showApproveCommonDialog();
                }
            }
        }
    }
    /**
     * Shared guard for showApproveChannelDialog; it is never reset, so the brand path runs once
     * per process.
     */
    boolean started = false;
}

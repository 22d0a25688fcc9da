/*
 * Connects to the ad SDK's splash service and, once bound, asks it to enable user info and then
 * unbinds at once. A single shared instance is created on the first getInstance call. Its
 * constructor registers a broadcast receiver that forwards each splash-displayed broadcast to the
 * stored listener.
 */
package com.brilavan.huawei.ADAgents;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hms.ads.ExSplashService;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 非解锁开屏服务连接：连接成功后开启用户信息能力，
 * 并通过广播接收器监听非解锁开屏广告的弹出
 */
public final class ExSplashServiceConnection implements ServiceConnection {
    private static final String TAG = "Huawei_AD";

    private static ExSplashServiceConnection connection;

    private Context context;

    private SplashListener mSplashListener;

    public interface SplashListener{
        void onDisplayed(boolean status);
    }

    /**
     * Only the first call's context and listener are kept; later calls return the same instance
     * and ignore their arguments, so the receiver is registered once.
     */
    public static ExSplashServiceConnection getInstance(Context context, SplashListener listener) {
        if (connection == null) {
            connection = new ExSplashServiceConnection(context, listener);
        }
        return connection;
    }
    private ExSplashServiceConnection(Context context, SplashListener listener){
        this.context = context;
        this.mSplashListener = listener;
        //添加一个广播接收器，用于接收非解锁开屏弹出的广播
        ExSplashBroadcastReceiver exSplashBroadcastReceiver = new ExSplashBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.huawei.hms.ads.EXSPLASH_DISPLAYED");
        // Registration happens in the constructor, independent of the service binding, so the
        // listener hears displayed broadcasts whether or not onServiceConnected ever runs.
        context.registerReceiver(exSplashBroadcastReceiver, filter);
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ExSplashService exSplashService = ExSplashService.Stub.asInterface(service);
        if (exSplashService != null) {
            try {
                exSplashService.enableUserInfo(true);
                LogUtil.i(TAG, "enableUserInfo ture");
            } catch (RemoteException e) {
                LogUtil.i(TAG, "enableUserInfo error");
            }finally {
                // Unbinding in finally releases the connection whether or not the remote call
                // failed; it is skipped only when the binder could not be converted to the service
                // interface.
                context.unbindService(this);
            }
        }
        LogUtil.i(TAG, "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.i(TAG, "onServiceDisconnected");
    }

    public class ExSplashBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The filter already limits delivery to this action, so this check only matters for
            // intents with other actions; the listener always receives true.
            if (action.equals("com.huawei.hms.ads.EXSPLASH_DISPLAYED")) {
                // 接收到非解锁开屏弹出的广播
                mSplashListener.onDisplayed(true);
            }
        }
    }
}

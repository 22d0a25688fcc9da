package com.brilavan.pay.huawei.agents;

import android.app.Activity;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.game.HuaweiGame;

/**
 * 连接带游戏接口的 HuaweiApiClient：已连接时直接交给回调，否则连接后交给回调，连接失败时回调 null
 */
public class ConnectClientSupport {
    private static final ConnectClientSupport instance = new ConnectClientSupport();
    private HuaweiApiClient client;

    public interface IConnectCallBack {
        void onResult(HuaweiApiClient client);
    }

    public static ConnectClientSupport get() {
        return instance;
    }

    public void connect(Activity activity, final IConnectCallBack callBack) {
        if (client != null && client.isConnected()) {
            callBack.onResult(client);
            return;
        }
        client = new HuaweiApiClient.Builder(activity).addApi(HuaweiGame.GAME_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        callBack.onResult(client);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        callBack.onResult(null);
                    }
                }).build();
        client.connect(activity);
    }
}

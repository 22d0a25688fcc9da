package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：代替 appunion 原生广告服务的客户端（服务不可得）。
 * 按广告位 ID 返回交给它的广告数据（JSON 字符串），没有数据的广告位加载失败；点击只记日志。
 */
public class NativeAd {
    private static final String TAG = "NativeAd";
    private static final Map<Integer, String> responses = new HashMap<>();
    private final String gameId;

    public interface NativeAdResponseLoadListener {
        void loadFailed(String msg);

        void loadSuccess(String data);
    }

    /** 交给替身的广告位数据 */
    public static void putResponseData(int positionId, String data) {
        responses.put(positionId, data);
    }

    public NativeAd(Context context, String gameId) {
        this.gameId = gameId;
    }

    public void loadADResonseData(int positionId, NativeAdResponseLoadListener listener) {
        String data = responses.get(positionId);
        if (data == null) {
            listener.loadFailed("game " + gameId + " has no ad for position " + positionId);
        } else {
            listener.loadSuccess(data);
        }
    }

    public void onNativeDataClick(boolean isAutomatic, String data) {
        Log.i(TAG, "game " + gameId + " click automatic=" + isAutomatic + " " + data);
    }
}

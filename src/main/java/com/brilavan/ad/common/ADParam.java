package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.track.TrackManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个广告位：配置中的各个值（name、type、openType、platform、code、subStyle、x、y、width、height 等），
 * 加载与展示状态，状态变化上报统计，展示结果交给打开它的调用方
 */
public class ADParam implements Serializable {
    private static final String TAG = "ADParam";

    public static final int ADItemStaus_None = 0;
    public static final int ADItemStaus_Loading = 1;
    public static final int ADItemStaus_LoadSuccess = 2;
    public static final int ADItemStaus_LoadFail = 3;
    public static final int ADItemStaus_Opening = 4;
    public static final int ADItemStaus_Closed = 5;

    /** 开屏等没有广告位对象时的统计事件 */
    public enum EVENTStatus {
        LOADSUCC, LOADFAIL, SHOW, SELFSHOW, CLOSE
    }

    private final int id;
    private final HashMap<String, String> values = new HashMap<>();
    private int status = ADItemStaus_None;
    /**
     * Transient fields are not carried through serialization, so a deserialized copy has no data
     * and no listener; readResolve swaps the copy for the live slot.
     */
    private transient NativeData nativeData;
    private transient ADManager.OpenResultListener openListener;

    public ADParam(int id, Map<String, String> values) {
        this.id = id;
        if (values != null) this.values.putAll(values);
    }

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return getValue("name");
    }

    public String getType() {
        return getValue("type");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public String getPlatformName() {
        return getValue("platform");
    }

    public String getCode() {
        return getValue("code");
    }

    public int getSubstyle() {
        int subStyle = getIntValue("subStyle");
        // getIntValue gives -1 both for a missing value and for a written "-1". Only an empty
        // subStyle becomes 0. A written "-1" or non-integer text still returns -1.
        return subStyle == -1 && TextUtils.isEmpty(getValue("subStyle")) ? 0 : subStyle;
    }

    /** 没有该值时为空串 */
    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /** 没有该值或不是整数时为 -1 */
    public int getIntValue(String key) {
        try {
            // The value is trimmed, so " 3 " parses as 3. Empty or non-integer text falls to -1.
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 用调用方传回的值更新本广告位 */
    public void update(ADParam adParam) {
        // Only keys present in the other slot are overwritten, and keys found only here keep their
        // values. Status, nativeData and the listener are not touched.
        if (adParam != null && adParam != this) values.putAll(adParam.values);
    }

    public int getStatus() {
        return status;
    }

    NativeData getNativeData() {
        return nativeData;
    }

    void setOpenListener(ADManager.OpenResultListener listener) {
        openListener = listener;
    }

    void setStatusLoading() {
        status = ADItemStaus_Loading;
        track("dnwx_load_ad");
    }

    public void setStatusLoadSuccess() {
        status = ADItemStaus_LoadSuccess;
        track("dnwx_loaded_ad");
    }

    public void setNativeDataLoadSuccess(NativeAdData nativeAdData) {
        nativeData = nativeAdData;
        setStatusLoadSuccess();
    }

    public void setStatusLoadFail(String code, String msg) {
        LogUtil.i(TAG, getPositionName() + " load fail " + code + " " + msg);
        status = ADItemStaus_LoadFail;
        HashMap<String, String> map = eventMap();
        // String.valueOf turns a null code or msg into the text "null", so the event map never
        // holds null.
        map.put("ad_code", String.valueOf(code));
        map.put("ad_msg", String.valueOf(msg));
        TrackManager.getInstance().trackAdEvent("dnwx_load_fail", map);
    }

    public void setStatusOpening() {
        status = ADItemStaus_Opening;
    }

    /** 关闭；展示过的广告位随后加载下一条广告 */
    public void setStatusClosed() {
        // Only a close that follows a show (status Opening) schedules the next load. A slot that
        // loaded but was never shown is not reloaded.
        boolean shown = status == ADItemStaus_Opening;
        status = ADItemStaus_Closed;
        // Cleared so getNativeData returns null after close and old data is not shown again.
        nativeData = null;
        LogUtil.i(TAG, getPositionName() + " closed");
        if (shown) {
            HandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SDKManager.getInstance().loadAD(ADParam.this);
                }
            }, 0);
        }
    }

    public void setNativeDataClosedStatus() {
        setStatusClosed();
    }

    public void onDataLoaded() {
        LogUtil.i(TAG, getPositionName() + " data loaded");
    }

    public void onADShow() {
        // Status must be Opening here, or the later setStatusClosed will not reload the slot.
        status = ADItemStaus_Opening;
        track("dnwx_ad");
    }

    public void onSelfShow() {
        track("dnwx_self_ad");
    }

    public void onClicked() {
        track("dnwx_clicked_ad");
    }

    public void openSuccess() {
        result(true, "", "");
    }

    public void openFail(ADError error) {
        openFail(error.getCode(), error.getDesc(), error.getPlatformCode(), error.platformMSG);
    }

    public void openFail(String code, String msg) {
        openFail(code, msg, "", "");
    }

    public void openFail(String code, String msg, String platformCode, String platformMsg) {
        LogUtil.i(TAG, getPositionName() + " open fail " + code + " " + msg + " " + platformCode + " " + platformMsg);
        result(false, code, msg);
    }

    private void result(boolean success, String code, String msg) {
        // The listener is cleared before it is called, so one open gets at most one result; a
        // second openSuccess or openFail is dropped.
        ADManager.OpenResultListener listener = openListener;
        openListener = null;
        if (listener != null) listener.onResult(success, code, msg);
    }

    private HashMap<String, String> eventMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_type", getType());
        map.put("ad_pos", getPositionName());
        map.put("ad_sid", getPlatformName() + "_" + getCode());
        return map;
    }

    private void track(String eventName) {
        TrackManager.getInstance().trackAdEvent(eventName, eventMap());
    }

    /** 没有广告位对象的开屏统计，关闭无统计事件 */
    public static void splashTrack(String agentName, EVENTStatus event, String code) {
        // CLOSE maps to null; it is logged below but never tracked.
        String eventName = event == EVENTStatus.LOADSUCC ? "dnwx_loaded_ad" : event == EVENTStatus.LOADFAIL ? "dnwx_load_fail"
                : event == EVENTStatus.SHOW ? "dnwx_ad" : event == EVENTStatus.SELFSHOW ? "dnwx_self_ad" : null;
        LogUtil.i(TAG, "splash " + agentName + " " + event + " " + code);
        if (eventName == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_type", "splash");
        map.put("ad_pos", "splash");
        map.put("ad_sid", agentName + "_" + code);
        TrackManager.getInstance().trackAdEvent(eventName, map);
    }

    /** 经 Parcel 等序列化传来的副本换成同一 id 的广告位本身，结果才交得到打开它的调用方 */
    protected Object readResolve() {
        // If SDKManager has no slot with this id, the deserialized copy is kept; its transient
        // fields are then null.
        ADParam live = SDKManager.getInstance().getAdParam(id);
        return live != null ? live : this;
    }

    @Override
    public String toString() {
        return "ADParam{id=" + id + ", status=" + status + ", values=" + values + "}";
    }
}

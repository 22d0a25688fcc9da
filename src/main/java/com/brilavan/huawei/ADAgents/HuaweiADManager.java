/*
 * Routes ad requests by type string to one of two agents, a standard-format agent and a
 * native-format agent, after making sure the ad SDK has been initialised once. initSDK runs its
 * setup only on the first call. When the user has not yet agreed to the privacy protocol, it
 * starts the agreement flow; meanwhile loadAD queues requests in mList, and the agreement callback
 * replays them. openAD and closeAD translate the type into a numeric index before dispatching,
 * with "msg" ads further routed by their open type. The agents are built in init(), so it has to
 * run before loading, opening, closing, onResume or onPause; only openSplash creates the standard
 * agent on demand.
 */
package com.brilavan.huawei.ADAgents;

import com.huawei.openalliance.ad.inter.HiAd;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.huawei.util.HuaweiInitUtil;
import com.brilavan.huawei.util.HuaweiSP;

import java.util.ArrayList;
import java.util.List;

public class HuaweiADManager {
    private static HuaweiADManager mHuaweiADManager;
    private String TAG = "Huawei_AD";
    private HuaweiAgent mHuaweiAgent;
    private HuaweiNativeAgent mHuaweiNativeAgent;
    private String mAppId;
    private List<ADParam> mList = new ArrayList<>();

    /**
     * Timestamp in milliseconds of the first initSDK call; it remains 0 until then.
     */
    private long initTime = 0;

    /**
     * Set before the rest of the setup runs, so any later initSDK call, even with a different
     * appId, is ignored and mAppId keeps the first value.
     */
    private boolean isInited = false;

    public static HuaweiADManager getInstance() {
        if (mHuaweiADManager == null) {
            mHuaweiADManager = new HuaweiADManager();
        }
        return mHuaweiADManager;
    }

    /**
     * 初始化SDK
     *
     * @param appId 华为应用ID
     */
    public void initSDK(String appId) {
        if (!isInited){
            isInited = true;
            mAppId = appId;
            HiAd.getInstance(SDKManager.getInstance().getApplication()).initLog(false, 4);
            HuaweiSP.getInstance().init(SDKManager.getInstance().getApplication());
            // When the protocol is already agreed, no callback is registered and loadAD dispatches
            // directly; otherwise queued requests wait for the user's agreement.
            if (!HuaweiSP.getInstance().isAgreeProtocol(SDKManager.getInstance().getApplication())){
                HuaweiInitUtil.addAgreeCallBack(new HuaweiInitUtil.AgreeCallBack() {
                    @Override
                    public void agree() {
                        if (mList.size()>0){
                            // Each queued param is dispatched through loadAD in the order it was
                            // queued.
                            for (ADParam param :mList){
                                loadAD(param);
                            }
                        }
                    }
                });
                HuaweiInitUtil.initSdk(SDKManager.getInstance().getCurrentActivity());
            }
            initTime = System.currentTimeMillis();
        }

    }

    public String getAppId() {
        return mAppId;
    }

    public long getInitTime() {
        return initTime;
    }

    /**
     * Always returns true; it creates fresh agents, replacing any earlier ones, including one made
     * by openSplash.
     */
    public boolean init() {
        mHuaweiAgent = new HuaweiAgent();
        mHuaweiNativeAgent = new HuaweiNativeAgent();
        return true;
    }


    /**
     * Loading an ad source only triggers the one-time SDK initialisation with that source's appId.
     */
    public void loadAdSource(ADSourceParam param) {
        initSDK(param.getAppId());
    }

    public void openSplash(String posName, String appId, String orientation, String appName) {
        // Initialising first means the splash request always runs after SDK setup; the standard
        // agent is then created if init() has not run yet.
        initSDK(appId);
        if (mHuaweiAgent == null) {
            mHuaweiAgent = new HuaweiAgent();
        }
        mHuaweiAgent.openSplash(posName, appId, orientation);
    }

    public void loadAD(ADParam param) {
        String type = param.getType();
        LogUtil.i(TAG, "loadAD type " + type);
        // Agreement is checked against the current activity here, while initSDK checks the
        // application; a request made before agreement is stored in mList and dispatched later by
        // the agree callback.
        if (!HuaweiSP.getInstance().isAgreeProtocol(SDKManager.getInstance().getCurrentActivity())){
            mList.add(param);
            return;
        }
        // The native types natSplash, natPlaque and msg all share loadNativeAD, plaque and
        // plaqueVideo both load an interstitial, and yuans or unknown types load nothing.
        switch (type) {
            case "splash":
                mHuaweiAgent.loadSplash(param);
                break;
            case "natSplash":
                mHuaweiNativeAgent.loadNativeAD(param);
                break;
            case "banner":
                mHuaweiAgent.loadBanner(param);
                break;
            case "natBanner":
                mHuaweiNativeAgent.loadBanner(param);
                break;
            case "plaque":
                mHuaweiAgent.loadIntersitial(param);
                break;
            case "natPlaque":
                mHuaweiNativeAgent.loadNativeAD(param);
                break;
            case "msg":
                mHuaweiNativeAgent.loadNativeAD(param);
                break;
            case "yuans":
                break;
            case "video":
                mHuaweiAgent.loadVideo(param);
                break;
            case "plaqueVideo":
                mHuaweiAgent.loadIntersitial(param);
                break;
            case "natVideo":
                mHuaweiNativeAgent.loadVideo(param);
                break;
            default:
                break;
        }
    }

    public void openAD(ADParam param, ADContainer adContainer) {
        String type = param.getType();
        LogUtil.i(TAG, "openAD type " + type + ",openType=" + param.getOpenType());
        // Stays -1 for unknown types, which matches no case below, so the call does nothing.
        int index = -1;
        switch (type) {
            case "splash":
                index = 0;
                break;
            case "natSplash":
                index = 1;
                break;
            case "banner":
                index = 2;
                break;
            case "natBanner":
                index = 3;
                break;
            case "yuans":
                index = 4;
                break;
            case "msg":
                index = 5;
                break;
            case "plaque":
                index = 6;
                break;
            case "natPlaque":
                index = 7;
                break;
            case "plaqueVideo":
                index = 8;
                break;
            case "video":
                index = 9;
                break;
            case "natVideo":
                index = 10;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                mHuaweiAgent.openSplash(param, adContainer);
                break;
            // natSplash here and yuans in case 4 have no open action.
            case 1:

                break;
            case 2:
                mHuaweiAgent.openBanner(param, true, adContainer);
                break;
            case 3:
                mHuaweiNativeAgent.openBanner(param, adContainer);
                break;
            case 4:

                break;
            case 5:
                // For msg ads the open type reuses the index variable with its own numbering.
                // Example: type "msg" with open type "plaque" gives 1 and opens a native
                // interstitial; "banner" gives 2, "msg" 3 and "video" 4. "splash" gives 0, which
                // has no branch, so nothing opens.
                String openType = param.getOpenType();
                switch (openType) {
                    case "splash":
                        index = 0;
                        break;
                    case "banner":
                        index = 2;
                        break;
                    case "plaque":
                        index = 1;
                        break;
                    case "msg":
                        index = 3;
                        break;
                    case "video":
                        index = 4;
                        break;
                    default:
                        index =-1;
                        break;
                }
                switch (index){
                    case 1:
                        mHuaweiNativeAgent.openIntersitial(param, adContainer);
                        break;
                    case 2:
                        mHuaweiNativeAgent.openBanner(param, adContainer);
                        break;
                    case 3:
                        mHuaweiNativeAgent.openMsg(param, adContainer);
                        break;
                    case 4:
                        mHuaweiNativeAgent.openVideo(param, adContainer);
                        break;
                }
                break;
            case 6:
                mHuaweiAgent.openIntersitial(param, adContainer);
                break;
            case 7:
                mHuaweiNativeAgent.openIntersitial(param, adContainer);
                break;
            case 8:
                mHuaweiAgent.openIntersitial(param, adContainer);
                break;
            case 9:
                // A native message ad that is still showing is closed before the video opens.
                if (mHuaweiNativeAgent.isMsgShowing()) {
                    mHuaweiNativeAgent.closeMsg();
                }
                mHuaweiAgent.openVideo(param, adContainer);
                break;
            case 10:
                mHuaweiNativeAgent.openVideo(param, adContainer);
                break;
        }
    }

    public void closeAD(ADParam param) {
        String type = param.getType();
        LogUtil.i(TAG, "Close type " + type + ",openType=" + param.getOpenType());
        int index = -1;
        switch (type) {
            case "splash":
                index = 0;
                break;
            case "natSplash":
                index = 1;
                break;
            case "banner":
                index = 2;
                break;
            case "natBanner":
                index = 3;
                break;
            case "yuans":
                index = 4;
                break;
            case "msg":
                index = 6;
                // Example: type "msg" opened with open type "banner" gets index 3 and is closed
                // through the native banner path; any other msg closes through closeMsg.
                if ("banner".equals(param.getOpenType())) index = 3; // 按 banner 打开的关 banner
                break;
            case "natPlaque":
                index = 5;
                break;
            case "plaque":
                index = 7;
                break;
            case "video":
                index = 9;
                break;
            case "plaqueVideo":
                index = 8;
                break;
            case "natVideo":
                index = 10;
                break;
            default:
                break;
        }
        // Only banner, natBanner, msg and natVideo types close here; splash, natSplash, yuans,
        // plaque, natPlaque, video and plaqueVideo reach no case, so closeAD does nothing for
        // them.
        switch (index) {
            case 2:
                mHuaweiAgent.closeBanner(param);
                break;
            case 3:
                mHuaweiNativeAgent.closeBanner(param);
                break;
            case 6:
                mHuaweiNativeAgent.closeMsg(param);
                break;
            case 10:
                mHuaweiNativeAgent.closeVideo(param);
                break;
        }
    }



    public void checkAd(ADParam param) {

    }

    /**
     * Lifecycle events are forwarded only to the native agent.
     */
    public void onResume() {
        mHuaweiNativeAgent.onResume();
    }

    public void onPause() {
        mHuaweiNativeAgent.onPause();
    }
}

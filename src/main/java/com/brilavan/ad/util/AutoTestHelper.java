/*
 * Lets automated tests act on the ad state held by SDKManager. One helper closes an open plaque ad
 * through its platform adapter; the other lists params that are open and of a video type. Both
 * read from SDKManager's param lookup, but only the close path checks ClientConfig's
 * automated-test flag.
 */
package com.brilavan.ad.util;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.autotest.ClientConfig;

import java.util.ArrayList;

public class AutoTestHelper {

    private static String TAG = "AutoTestHelper";

    public static boolean closePlaqueAD(int adId){
        if (ClientConfig.getInstance().isAutomatedTest()){
            ADParam adParam = SDKManager.getInstance().getAdParam(adId);
            String platformName = adParam.getPlatformName();
            BaseAdapter adapter = SDKManager.getInstance().getAdapterByName(platformName);
            // The ad is closed only when both the open type and the ad type are plaque; in every
            // other case, and outside automated tests, the method returns false.
            if (adParam.getOpenType().equals("plaque") && (adParam.getType().equals("plaque"))) {
                if (adapter != null) {
                    adapter.closeAD(adParam);
                    return true;
                } else {
                    LogUtil.i(TAG, "closeAD  not find this platform : " + platformName);
                }
            }
        }
        return false;
    }

    public static ArrayList<ADParam> getShowAdParam(){
        ArrayList<ADParam> adParamList = new ArrayList<>();
        // An empty param map returns null rather than an empty list, so callers must check for
        // null; a non-empty map with no matching entries returns an empty list.
        if(SDKManager.getInstance().getMAdParamMap().size()>0){
            for (ADParam adParam : SDKManager.getInstance().getMAdParamMap().values()) {
                LogUtil.i("SHLog","adParam.getStatus() = "+adParam.getStatus()+(adParam.getType().equals("video") || adParam.getType().equals("plaqueVideo")) );
                // An entry is kept only when its status is ADItemStaus_Opening and its type is
                // video or plaqueVideo.
                if(adParam.getStatus() == ADParam.ADItemStaus_Opening){
                    if(adParam.getType().equals("video") || adParam.getType().equals("plaqueVideo") ){
                        adParamList.add(adParam);
                    }
                }
            }
            return adParamList;
        }else{
            return null;
        }
    }
}

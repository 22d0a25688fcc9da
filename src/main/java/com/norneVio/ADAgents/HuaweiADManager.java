/*
 * Routes ad requests from the game layer to two agents by type string: load, open and close each
 * switch on ADParam.getType(), sending standard formats to HuaweiAgent and native formats to
 * HuaweiNativeAgent. One lazily created instance holds both agents, the app id and a queue of
 * loads. initSDK runs its body once, and loads made before the user agrees to the protocol are
 * queued and replayed from the agree callback. init() has to run before setActivity, loadAD,
 * openAD, closeAD or the lifecycle methods, since they use the agents without a null check;
 * openSplash creates the standard agent itself.
 */
package com.norneVio.ADAgents;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.HiAd;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.HuaweiUtils.HuaweiInitUtil;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

public class HuaweiADManager {
	private String TAG = "HuaweiADManager";
	private HuaweiAgent mHuaweiAgent;
	private static HuaweiADManager mHuaweiADManager;
	private HuaweiNativeAgent mHuaweiNativeAgent;
	private String mAppId;
	private boolean isInited;
	/**
	 * Loads received while the protocol is not yet agreed, replayed in insertion order by the
	 * agree callback.
	 */
	private List<ADParam> pendingLoads = new ArrayList<ADParam>();
	/**
	 * Wall-clock milliseconds taken right after initMiSdk returns; stays 0 until initSDK runs.
	 */
	private long initTime = 0;
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static HuaweiADManager getInstance()
	{
		if(mHuaweiADManager == null)
		{
			mHuaweiADManager = new HuaweiADManager();
		}
		return mHuaweiADManager;
	}

	public void initSDK(String appId)
	{
		// The flag is set first, so later calls do nothing and the first app id wins, e.g. a
		// second loadAdSource with another id leaves mAppId unchanged.
		if(!isInited)
		{
			isInited = true;
			mAppId = appId;
			//Log setting.Set the logging level, which should not be set to a level that prints high amounts of logs for release builds.
			HiAd.getInstance(VigameLoader.mActivity).initLog(true, 4);

			// The replay callback is registered only if agreement is missing at this moment;
			// otherwise loadAD never queues and goes straight to the agents.
			if(!SettingsUtil.getInstance(VigameLoader.mActivity).isAgreeProtocol())
			{
				// Replay the loads queued before the user agreed to the protocol
				HuaweiInitUtil.addAgreeCallBack(new HuaweiInitUtil.AgreeCallBack() {
					@Override
					public void agree() {
						if(pendingLoads.size() > 0)
						{
							for(ADParam param:pendingLoads)
							{
								// Goes through loadAD again, which checks agreement once more
								// before reaching an agent.
								loadAD(param);
							}
						}
					}
				});
			}
			HuaweiInitUtil.initMiSdk(VigameLoader.mActivity);
			initTime = System.currentTimeMillis();
		}
	}
	
	public String getAppId() {
		return mAppId;
	}
	
	public long getInitTime()
	{
		return initTime;
	}

	/**
	 * Creates both agents and always returns true.
	 */
	public boolean init() {
		mHuaweiAgent = new HuaweiAgent();
		mHuaweiNativeAgent = new HuaweiNativeAgent();
		return true;
	}
	
	public void setActivity(Activity act)
	{
		mHuaweiAgent.setActivity(act);
	}
	
	/**
	 * Only the source's app id is used, to start the SDK.
	 */
	public void loadAdSource(ADSourceParam param)
	{
		initSDK(param.getAppId());
	}
	
	/**
	 * Usable before init(): it starts the SDK and, if missing, creates the standard agent bound to
	 * the loader activity. The title is passed on, the subtitle is not, and the fourth argument is
	 * fixed to false.
	 */
	public void openSplash(String adId , String appId , String title , String subtitle)
	{
		initSDK(appId);
		if(mHuaweiAgent == null)
		{
			mHuaweiAgent = new HuaweiAgent();
			mHuaweiAgent.setActivity(VigameLoader.mActivity);
		}
		mHuaweiAgent.openSplash(adId, appId, title, false);
	}

	public void checkAd(ADParam param) {
	}
	
	public void loadAD(ADParam param) {
		String type = param.getType();
		VigameLog.i(TAG,"loadAD type " + type);
		if(!SettingsUtil.getInstance(VigameLoader.mActivity).isAgreeProtocol())
		{
			pendingLoads.add(param);
			return ;
		}

		// Types with an empty case, and any type not listed, do nothing. plaque and plaqueVideo
		// share the interstitial load.
		switch (type){
			case "splash": mHuaweiAgent.loadSplash(param);
				break;
			case "natSplash":
				break;
			case "banner": mHuaweiAgent.loadBanner( param);
				break;
			case "natBanner": mHuaweiNativeAgent.loadBanner(VigameLoader.mActivity,param);
				break;
			case "plaque":   mHuaweiAgent.loadIntersitial(param);
				break;
			case "natPlaque":   mHuaweiNativeAgent.loadIntersitial(VigameLoader.mActivity,param);
				break;
			case "video": mHuaweiAgent.loadVideo(param);
				break;
			case "plaqueVideo": mHuaweiAgent.loadIntersitial(param);
				break;
			case "natVideo": mHuaweiNativeAgent.loadVideo(param);
				break;
			case "yuans":
				break;
			case "msg":
				mHuaweiNativeAgent.loadMsg(VigameLoader.mActivity,param);
				break;
		}
	}

	public void openAD(ADParam param) {
		String type = param.getType();
		VigameLog.i(TAG,"openAD type " + type + ",openType="+param.getOpenType());
		// The banner case passes true as the second argument to openBanner.
		switch (type){
			case "splash":   mHuaweiAgent.openSplash(param);
				break;
			case "natSplash":
				break;
			case "banner":  mHuaweiAgent.openBanner(param,true);
				break;
			case "natBanner":  mHuaweiNativeAgent.openBanner(VigameLoader.mActivity, param);
				break;
			case "plaque": mHuaweiAgent.openIntersitial(param);
				break;
			case "natPlaque":  mHuaweiNativeAgent.openIntersitial(VigameLoader.mActivity,param);
				break;
			case "video":  mHuaweiAgent.openVideo(param);
				break;
			case "plaqueVideo": mHuaweiAgent.openIntersitial(param);
				break;
			case "natVideo": mHuaweiNativeAgent.openVideo(VigameLoader.mActivity,param);
				break;
			case "yuans":
				break;
			case "msg":
				mHuaweiNativeAgent.openMsg(VigameLoader.mActivity, param);
		}
	}
	
	public void closeAD(ADParam param) {
		String type = param.getType();
		VigameLog.i(TAG,"Close type " + type + ",openType="+param.getOpenType());
		// Only banner, natBanner, natVideo and msg have a close action; other types are only
		// logged.
		switch (type){
			case "splash":
				break;
			case "natSplash":
				break;
			case "banner":  mHuaweiAgent.closeBanner(param);
				break;
			case "natBanner":  mHuaweiNativeAgent.closeBanner(param);
				break;
			case "plaque":
				break;
			case "natPlaque":
				break;
			case "video":
				break;
			case "plaqueVideo":
				break;
			case "natVideo": mHuaweiNativeAgent.closeVideo(param);
				break;
			case "yuans":
				break;
			case "msg":
				mHuaweiNativeAgent.closeMsg(param);
		}
	}

	/**
	 * The native agent is notified before the standard one, as in onPause.
	 */
	public void onResume(Activity act)
	{
		mHuaweiNativeAgent.onResume(act);
		mHuaweiAgent.onResume(act);
	}

	public void onPause(Activity act)
	{
		mHuaweiNativeAgent.onPause(act);
		mHuaweiAgent.onPause(act);
	}

	/**
	 * Only the native agent receives onDestroy.
	 */
	public void onDestroy(Activity act)
	{
		mHuaweiNativeAgent.onDestroy(act);
	}

}

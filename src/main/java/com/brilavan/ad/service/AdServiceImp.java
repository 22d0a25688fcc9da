/*
 * Implements the router's ad manager service by handing each lifecycle and init call to the
 * ADManager singleton. Host code can then drive the ad layer through the AdManagerService
 * interface alone.
 */
package com.brilavan.ad.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.ad.common.ADManager;
import com.brilavan.core.common.router.service.AdManagerService;

public class AdServiceImp implements AdManagerService {


	@Override
	public void activityOnCreate(Activity activity) {
		ADManager.getInstance().activityOnCreate(activity);
	}

	@Override
	public void activityOnDestory(Activity activity) {
		ADManager.getInstance().activityOnDestory(activity);
	}

	@Override
	public void activityOnPause(Activity activity) {
		ADManager.getInstance().activityOnPause(activity);
	}

	@Override
	public void activityOnResume(Activity activity) {
		ADManager.getInstance().activityOnResume(activity);
	}

	@Override
	public void applicationAttachBaseContext(Application application, Context context) {
		ADManager.getInstance().applicationAttachBaseContext(application,context);
	}

	@Override
	public void applicationOnCreate(Application application) {
		ADManager.getInstance().applicationOnCreate(application);
	}

	@Override
	public void initManager() {
		// Only fetches the singleton; unlike init(), it calls no setup method on it.
		ADManager.getInstance();
	}

	@Override
	public void init(Context context) {
		// The context argument is not passed on, because ADManager's init takes no parameters.
		ADManager.getInstance().init();
	}

}

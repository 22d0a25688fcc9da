/*
 * Routes the ExtentionManagerService lifecycle calls to the ExtentionManager singleton, so callers
 * reach it only through this interface. Each activity and application callback is passed on
 * unchanged, except activityOnDestory, which does nothing.
 */
package com.brilavan.extensions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.router.service.ExtentionManagerService;

public class ExtentionManagerServiceImp implements ExtentionManagerService {
    @Override
    public void initManager() {
        // Called only to create the singleton; any setup happens in its constructor.
        ExtentionManager.getInstance();
    }
    @Override
    public void activityOnCreate(Activity activity) {
        ExtentionManager.getInstance().activityOnCreate(activity);

    }

    @Override
    public void activityOnDestory(Activity activity) {

    }
    @Override
    public void activityOnPause(Activity activity) {
        ExtentionManager.getInstance().activityOnPause(activity);

    }
    @Override
    public void activityOnResume(Activity activity) {
        ExtentionManager.getInstance().activityOnResume(activity);

    }
    @Override
    public void applicationAttachBaseContext(Application application, Context base) {
        // Only the application is passed on; the base context is not used.
        ExtentionManager.getInstance().applicationAttachBaseContext(application);
    }
    @Override
    public void applicationOnCreate(Application application) {
        ExtentionManager.getInstance().applicationOnCreate(application);

    }
    @Override
    public void init(Context context) {
        // The context argument is ignored; the manager's no-argument init is used.
        ExtentionManager.getInstance().init();
    }
}

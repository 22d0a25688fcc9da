/*
 * Adapts the router's TrackManagerService interface to the TrackManager singleton. Each
 * application and activity lifecycle callback is forwarded unchanged to the matching TrackManager
 * method.
 */
package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.router.service.TrackManagerService;

public class TrackManagerServiceImp implements TrackManagerService {
    @Override
    public void init(Context context) {
        // The Context argument is not passed on; TrackManager.init takes no arguments.
        TrackManager.getInstance().init();
    }

    @Override
    public void initManager() {
        // Only obtains the singleton, so it is created without running init.
        TrackManager.getInstance();
    }

    @Override
    public void applicationOnCreate(Application application) {
        TrackManager.getInstance().applicationOnCreate(application);
    }

    @Override
    public void activityOnCreate(Activity activity) {
        TrackManager.getInstance().activityOnCreate(activity);
    }

    @Override
    public void activityOnDestory(Activity activity) {
        // The interface's method name differs from the TrackManager method it forwards to.
        TrackManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void activityOnPause(Activity activity) {
        TrackManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {
        TrackManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void applicationAttachBaseContext(Application application, Context base) {
        TrackManager.getInstance().applicationAttachBaseContext(application, base);
    }
}

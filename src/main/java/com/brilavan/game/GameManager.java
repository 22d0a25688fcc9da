package com.brilavan.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;

/**
 * 游戏外壳：当前页面名、退出游戏、更多游戏
 */
public class GameManager {
    private static final String TAG = "GameManager";
    private static final GameManager instance = new GameManager();

    public static GameManager getInstance() {
        return instance;
    }

    /** 当前最上层页面的名称，没有页面时为 null */
    public String getSceneName() {
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    /** 渠道是否有自己的退出界面：本 SDK 未接入，由游戏页自己询问后退出 */
    public boolean isSupportExit() {
        return false;
    }

    public void openExitGame() {
        applicationExit();
    }

    /** 结束所有任务与当前页面并结束进程 */
    public void applicationExit() {
        LogUtil.i(TAG, "applicationExit");
        Context context = CoreManager.getInstance().getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 在浏览器中打开配置 more_game_url 的更多游戏页 */
    public void openMoreGame() {
        String url = ConfigVigame.getInstance().getValue("more_game_url");
        LogUtil.i(TAG, "openMoreGame " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            CoreManager.getInstance().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no browser for " + url, e);
        }
    }
}

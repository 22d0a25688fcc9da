/*
 * Runs a loopback-only HTTP server that answers a few fixed paths with small JSON bodies
 * describing game and ad state. serve reads the request path and fetches the foreground activity
 * through getActivity. One switch branch then builds the reply. The pageName field is shared
 * between requests: "/pageListen" fills it from the game's current scene name and "/getPage"
 * reports it later, so a page is only reported after a listen call has stored one. Paths outside
 * the switch get an empty body.
 */
package com.brilavan.game.service;

import android.app.Activity;
import android.util.Log;

import com.brilavan.ad.common.ADManager;
import com.brilavan.game.GameManager;

import fi.iki.elonen.NanoHTTPD;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用方法：
 * 内部--》 使用 HttpService.getActivity()可以获取到最上层的activity
 */
public class HttpService extends NanoHTTPD {
    public HttpService(int port) {
        super("127.0.0.1", port); // 只供本机页面访问
    }

    /**
     * Last scene name captured by "/pageListen"; it stays null until that path is hit, and
     * "/getPage" reports result false while it is null.
     */
    public String pageName = null;

    private String status;
    private String message;
    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // Looked up once per request before the switch, even for paths that never use it; it may
        // be null when no unpaused activity is found.
        Activity activity = HttpService.getActivity();
        Log.i("SHLog", "当前uri" + uri);

        JSONObject object = new JSONObject();
        // Starts empty, so any path not matched below gets an empty response body rather than
        // JSON.
        String message = "";

        switch (uri)
        {
            case "/pageListen":
                pageName = null;
                // The reply always reports result true here; the scene name itself is only
                // returned by a later "/getPage".
                pageName = GameManager.getInstance().getSceneName();
                try {
                    object.put("result", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = object.toString();
                break;
            case "/closeActivity":
                // The game activity is never finished: when the foreground activity is missing or
                // its class name contains GameDemoActivity, the reply is result false and nothing
                // closes. Any other foreground activity is finished and result true is returned.
                if (activity == null || activity.getLocalClassName().contains("GameDemoActivity")) {
                    try {
                        object.put("result", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = object.toString();
                    break;
                }

                activity.finish();
                try {
                    object.put("result", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = object.toString();
                break;
            case "/getPage":
                // This is the opposite check from "/closeActivity": the stored page is only
                // reported while the game activity itself is in front; otherwise pageName is null
                // and result is false.
                if (activity == null || !activity.getLocalClassName().contains("GameDemoActivity")) {
                    try {
                        object.put("pageName", null);
                        object.put("result", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message = object.toString();
                    break;
                }

                boolean findStatus = false;
                // Example: after "/pageListen" stored "Main", this returns
                // {"pageName":"Main","result":true}; before any listen call it returns result
                // false.
                if (pageName != null) {
                    findStatus = true;
                }
                try {
                    object.put("pageName", pageName);
                    object.put("result", findStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = object.toString();
                break;
            case "/Adstatus":
                // posName comes from the query string, e.g. "/Adstatus?posName=video". It is
                // passed on as given, including null when the parameter is absent, and echoed back
                // with the ad manager's readiness flag.
                String posName = session.getParms().get("posName");
                boolean isADReady = ADManager.getInstance().isADReady(posName);
                try {
                    object.put("posName", posName);
                    object.put("result", isADReady);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message = object.toString();
                break;
        }

        // The single-argument newFixedLengthResponse sends status OK with NanoHTTPD's HTML MIME
        // type, even though the body is JSON.
        return newFixedLengthResponse(message);
    }

    /**
     * Finds the foreground activity by reading the framework's private ActivityThread state
     * through reflection. It gets the current ActivityThread, reads its mActivities map of
     * activity records, and returns the activity of the first record whose paused flag is false.
     * It returns null when no record is unpaused or when one of the caught reflection exceptions
     * occurs, since those are only printed.
     */
    public static Activity getActivity() {
        Class activityThreadClazz = null;
        Object activityThread = null;
        try {
            activityThreadClazz = Class.forName("android.app.ActivityThread");
            java.lang.reflect.Method method = activityThreadClazz.getMethod("currentActivityThread");
            activityThread = method.invoke(null);
            Field activitiesField = activityThreadClazz.getDeclaredField("mActivities");
            // setAccessible is needed because mActivities, paused and activity are private
            // framework fields; without it, get would throw IllegalAccessException.
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    Log.i("SHLog",activity.getLocalClassName());
                    // The map's iteration order decides which activity is returned if more than
                    // one record is unpaused.
                    return activity; //find the top activity
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

}

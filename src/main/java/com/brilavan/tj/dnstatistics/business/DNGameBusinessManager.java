/*
 * Tracks game progress (current level, three token balances and a list of activities) from game
 * events, and reports it with each "stay_time" duration event. The state lives in static fields,
 * is persisted to MMKV on every non-empty change, and is reloaded by gameBusinessInit(). That
 * method should run before the first duration event so values from earlier runs are included.
 * gameBusinessHandle() applies level, token and activity updates. sendDurationEvent() merges them
 * with custom key-values from DNDataUtils and passes the map to DNLogicManager.trackEvents.
 * Expired activities are pruned once per process, the first time a duration event is sent after
 * DNTimeUtils reports a non-zero date.
 */
package com.brilavan.tj.dnstatistics.business;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNGameBusinessManager {

    private static DNGameBusinessManager instance;

    /**
     * Set by the first pruning pass, so fixActivity() does its work at most once per process.
     */
    private static boolean activityFixed = false;
    private static String level_id = "";
    private static String token_coin = "";
    private static String token_diamond = "";
    private static String token_power = "";
    /**
     * Array of objects with activity_id, activity_progress, valid_time and activity_bonus_id, kept
     * in insertion order. It is null until it is loaded or the first activity event arrives.
     */
    private static JSONArray activityArray = null;

    public static DNGameBusinessManager getInstance() {
        if (null == instance) {
            instance = new DNGameBusinessManager();
        }
        return instance;
    }

    private DNGameBusinessManager() {

    }

    /**
     * Empty stored strings leave the fields empty. Malformed activity JSON is printed and leaves
     * activityArray unchanged, which is null on a first run.
     */
    public void gameBusinessInit() {
        level_id = MMKVUtils.getString("_kafka_level_id_", "");
        token_coin = MMKVUtils.getString("_kafka_token_coin_", "");
        token_diamond = MMKVUtils.getString("_kafka_token_diamond_", "");
        token_power = MMKVUtils.getString("_kafka_token_power_", "");
        String activityJson = MMKVUtils.getString("_kafka_activity_key_", "");
        if (activityJson.length() > 0) {
            try {
                activityArray = new JSONArray(activityJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The duration goes in as the string "time", so 45 becomes "45". Only non-empty state is
     * added. Custom key-values are merged last, so a custom key with the same name, such as
     * "level_id", overrides the built-in value.
     */
    public void sendDurationEvent(int duration) {
        LogUtil.i("tj-dnstatistics", " sendDurationEvent.");
        HashMap<String, Object> map = new HashMap();
        map.put("time", "" + duration);

        if (!TextUtils.isEmpty(level_id)) {
            map.put("level_id", level_id);
        }
        if (!TextUtils.isEmpty(token_coin)) {
            map.put("token_coin", token_coin);
        }
        if (!TextUtils.isEmpty(token_diamond)) {
            map.put("token_diamond", token_diamond);
        }
        if (!TextUtils.isEmpty(token_power)) {
            map.put("token_power", token_power);
        }

        if (activityArray != null && activityArray.length() > 0) {
            // Pruning may leave the array empty, hence the second length check before adding
            // "activities".
            fixActivity();
            if (activityArray.length() > 0) {
                map.put("activities", activityArray.toString());
            }
        }

        Map<String, Object> gameCustomKVMap = DNDataUtils.getInstance().gameCustomKVMap;
        if (gameCustomKVMap != null && gameCustomKVMap.size() > 0) {
            map.putAll(gameCustomKVMap);
            LogUtil.i("tj-dnstatistics", " sendDurationEvent gameCustomKVMap: " + gameCustomKVMap.size());
        }
        DNLogicManager.getInstance().trackEvents("stay_time", map);
    }

    public void gameBusinessHandle(String key, Map<String, Object> map) {
        // This event only updates the level from "game_level"; token and activity changes go
        // through handleToken().
        if (TextUtils.equals("um_plus_game_level", key)) {
            if (map.containsKey("game_level")) {
                level_id = (String) map.get("game_level");
                saveTokens("_kafka_level_id_", level_id);
            }
        }
        if (TextUtils.equals("pay_token_change", key) ||
                TextUtils.equals("game_activity", key)) {
            handleToken(map);
        }
    }

    /**
     * Any failure, including a value that is not a String failing a cast, is caught and printed.
     * Fields updated before the failure keep their new values.
     */
    private static void handleToken(Map<String, Object> data) {
        try {
            if (data.containsKey("level_id")) {
                level_id = (String) data.get("level_id");
                saveTokens("_kafka_level_id_", level_id);
            }
            if (data.containsKey("token_type")) {
                String token_type = (String) data.get("token_type");
                // token_type "1" is coin, "2" diamond and "3" power; other types are ignored. A
                // missing after_token clears the field in memory but is not saved, because
                // saveTokens() skips empty values.
                String after_token = (String) data.get("after_token");
                if (TextUtils.equals("1", token_type)) {
                    token_coin = after_token;
                    saveTokens("_kafka_token_coin_", after_token);
                } else if (TextUtils.equals("2", token_type)) {
                    token_diamond = after_token;
                    saveTokens("_kafka_token_diamond_", after_token);
                } else if (TextUtils.equals("3", token_type)) {
                    token_power = after_token;
                    saveTokens("_kafka_token_power_", after_token);
                }
            }
            if (data.containsKey("activity_id")) {
                String activity_id = (String) data.get("activity_id");
                String activity_progress = "";
                String valid_time = "";
                String activity_bonus_id = "";
                if (data.containsKey("activity_progress")) {
                    activity_progress = (String) data.get("activity_progress");
                }
                if (data.containsKey("valid_time")) {
                    valid_time = (String) data.get("valid_time");
                }
                if (data.containsKey("activity_bonus_id")) {
                    activity_bonus_id = (String) data.get("activity_bonus_id");
                }
                // Matching is by activity_id. A matching entry is overwritten in place with all
                // four fields, and any that are absent become "". Otherwise a new entry is
                // appended, so one id never appears twice.
                boolean isSame = false;
                if (activityArray != null && activityArray.length() > 0) {
                    for (int i = 0; i < activityArray.length(); i++) {
                        JSONObject object = (JSONObject) activityArray.get(i);
                        if (object.has("activity_id")) {
                            String id = object.getString("activity_id");
                            if (TextUtils.equals(id, activity_id)) {
                                isSame = true;
                                object.put("activity_id", activity_id);
                                object.put("activity_progress", activity_progress);
                                object.put("valid_time", valid_time);
                                object.put("activity_bonus_id", activity_bonus_id);
                                break;
                            }
                        }
                    }
                } else if (activityArray == null) {
                    activityArray = new JSONArray();
                }
                if (!isSame) {
                    JSONObject newObject = new JSONObject();
                    newObject.put("activity_id", activity_id);
                    newObject.put("activity_progress", activity_progress);
                    newObject.put("valid_time", valid_time);
                    newObject.put("activity_bonus_id", activity_bonus_id);
                    activityArray.put(newObject);

                }
                // The whole array is persisted after each activity change.
                saveTokens("_kafka_activity_key_", activityArray.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty values are not persisted, so storage keeps the previous value even when the
     * in-memory field was just cleared.
     */
    private static void saveTokens(String key, String token) {
        if (!TextUtils.isEmpty(token)) {
            MMKVUtils.putString(key, token);
        }
    }

    // 移除已过期（valid_time早于当前日期）的活动，只执行一次
    private static void fixActivity() {
        // A zero time means no date is known yet. Returning before activityFixed is set lets a
        // later call try again.
        if (DNTimeUtils.getInstance().getDate().getTime() == 0) {
            return;
        }

        if (activityFixed) {
            return;
        }
        activityFixed = true;

        if (activityArray != null && activityArray.length() > 0) {
            for (int i = 0; i < activityArray.length(); i++) {
                try {
                    JSONObject object = (JSONObject) activityArray.get(i);
                    if (object.has("activity_id")) {
                        String valid_time = object.getString("valid_time");
                        // valid_time is read as year/month/day and compared part by part with
                        // today. In the same year, today month 3 day 5 against valid month 2 day
                        // 28 removes the entry because 3 > 2. An entry valid through today is
                        // kept, since no part is greater.
                        String[] validParts = valid_time.split("/");
                        Date date = new Date(DNTimeUtils.getInstance().getDate().getTime());
                        // Today's date is formatted in the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        String format = sdf.format(date);
                        String[] todayParts = format.split("/");
                        if (Integer.parseInt(todayParts[0]) > Integer.parseInt(validParts[0]) ||
                                (Integer.parseInt(todayParts[0]) == Integer.parseInt(validParts[0]) && Integer.parseInt(todayParts[1]) > Integer.parseInt(validParts[1])) ||
                                (Integer.parseInt(todayParts[0]) == Integer.parseInt(validParts[0]) && Integer.parseInt(todayParts[1]) == Integer.parseInt(validParts[1]) && Integer.parseInt(todayParts[2]) > Integer.parseInt(validParts[2]))) {
                            // JSONArray.remove exists only from API 19, so on older devices
                            // expired entries stay. Decrementing i keeps the loop from skipping
                            // the element that shifts into slot i.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                activityArray.remove(i);
                                --i;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a level event payload: status stays an Integer, while level and score are strings as
     * passed.
     */
    public HashMap<String, Object> getGameLevelDataMap(int status, String level, String score) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("game_status", status);
        dataMap.put("game_level", level);
        dataMap.put("game_score", score);
        return dataMap;
    }
}

/*
 * Parses a flat JSON object string into a string map and picks random bid prices for win and loss
 * notices from a band scaled off a given price. Both price helpers compute integer bounds and pass
 * them to getNum for the random draw.
 */
package com.brilavan.ad.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * 将json对象字符串转换为键值对map，解析失败时返回已解析的部分
     * @param networkInfo_json json字符串
     * @return
     */
    public static HashMap<String, String> string2Map(String networkInfo_json) {
        JSONArray data;
        JSONObject d = null;
        HashMap<String, String> map = new HashMap<>();
        try {
            if(!TextUtils.isEmpty(networkInfo_json)){
                d = new JSONObject(networkInfo_json);
                data = d.names();
                for (int i = 0; data != null && i < data.length(); i++) {
                    // An exception stops the loop, but the entries added before it stay in the
                    // returned map.
                    map.put(data.getString(i), d.getString(data.getString(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 当前价格乘以随机的一个出血点 （获取到第二名的价格）
     * Bid2取区间[0.85*Bidprice,0.99*Bidprice]的随机值
     * @param bidprice 首次定价
     * @return
     */
    public static int getSecondWinNotice(int bidprice){

        // The casts truncate, so bidprice 100 gives min 85 and max 99, and the result lies in
        // 85..98 because getNum excludes the upper bound; bidprice 1 gives 0 and 0, which yields
        // 0.
        int minPrice = (int)(bidprice*0.85);
        int maxPrice = (int)(bidprice*0.99);

        return getNum(minPrice,maxPrice);
    }

    /**
     * 丢失逻辑，获取逻辑：一口价  区间随机计算
     *
     * Bid2取区间[1.2*Bidprice,1.5*Bidprice]的随机值
     * 当前价格乘以随机的一个出血点
     * @return
     */
    public static int getLossNotice(int bidprice) {
        // For bidprice 100 this gives bounds 120 and 150, so the result lies in 120..149.
        int minPrice = (int)(bidprice*1.2);
        int maxPrice = (int)(bidprice*1.5);

        return getNum(minPrice,maxPrice);
    }

    /**
     * 最大值  与最小值 得到随机值，区间无效时返回0
     * @param start
     * @param end
     * @return
     */
    public static int getNum(int start, int end) {
        // The draw includes start and excludes end; equal bounds also fall through to 0 rather
        // than returning start.
        if (end > start) {
            return start + new Random().nextInt(end - start);
        }
        return 0;
    }
}

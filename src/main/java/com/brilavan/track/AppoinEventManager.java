package com.brilavan.track;

import java.util.HashMap;

/**
 * 指定事件监听（用户分群）
 */
public class AppoinEventManager {

    public interface AppointEventListener {
        void appointEventResult(String event, HashMap<String, String> map);
    }
}

package com.brilavan.core.kinetic.api;

public class DNReport {
    static long startTime;

    /** 应用启动时间（毫秒，校准时钟） */
    public static long getStartTime() {
        return startTime;
    }
}

package com.brilavan.core.common.utils;

import android.os.SystemClock;

import java.util.Date;

/**
 * 校准时间：checkTime 记下一次墙上时间与开机时长，之后的时间都按开机时长推算，
 * 运行中修改系统时间不影响事件时间。
 */
public class DNTimeUtils {
    private static final DNTimeUtils instance = new DNTimeUtils();
    /**
     * Volatile so getDate can read the flag without taking the lock.
     */
    public volatile boolean isCalibrated = false;
    private long baseTime;
    private long baseElapsed;

    public static DNTimeUtils getInstance() {
        return instance;
    }

    public synchronized void checkTime() {
        // Calibration happens once; later calls keep the first base pair.
        if (isCalibrated) return;
        baseTime = System.currentTimeMillis();
        baseElapsed = SystemClock.elapsedRealtime();
        isCalibrated = true;
    }

    public Date getDate() {
        if (!isCalibrated) return new Date();
        // Before calibration this is plain wall time. After it, e.g. base 1000000 plus 5000 ms
        // elapsed since calibration gives 1005000.
        return new Date(baseTime + SystemClock.elapsedRealtime() - baseElapsed);
    }

    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}

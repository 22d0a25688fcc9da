/*
 * Runs a repeating background timer that flushes stored statistics by calling
 * DNSQLManager.queryAndSend(). The first run and the period both equal getGap() seconds, read once
 * when startTimer() is called. stopTimer() cancels the Timer and drops it, so a later start builds
 * a new one.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DNDataReportManager {

    private static DNDataReportManager sInstance;

    private Timer timer;

    private DNDataReportManager() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    public static DNDataReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new DNDataReportManager();
        }
        return sInstance;
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, which is why stopTimer() nulls it and
     * this recreates it. A gap of 30 gives a 30000 ms delay and period. Calling this twice without
     * stopping puts two tasks on the same timer.
     */
    public void startTimer() {
        if (timer == null) timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.d("tj-dnstatistics", "timer start check.");
                DNSQLManager.getInstance().queryAndSend();
            }
        }, DNDataUtils.getInstance().getGap() * 1000, DNDataUtils.getInstance().getGap() * 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DNDataReprotManager {

    private static DNDataReprotManager sInstance;

    private Timer timer;

    private DNDataReprotManager() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    public static DNDataReprotManager getInstance() {
        if (sInstance == null) {
            sInstance = new DNDataReprotManager();
        }
        return sInstance;
    }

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

package com.huawei.hms.jos.games.buoy;

/** Stand-in for the HMS JOS game buoy (floating ball) client. */
public interface BuoyClient {
    void showFloatWindow();

    void hideFloatWindow();
}

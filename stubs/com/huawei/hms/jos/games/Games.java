package com.huawei.hms.jos.games;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;

/** Stand-in for the HMS JOS Games entry: the players client and a buoy that only logs being shown or hidden. */
public class Games {

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClientImpl();
    }

    public static BuoyClient getBuoyClient(final Activity activity) {
        return new BuoyClient() {
            @Override
            public void showFloatWindow() {
                Log.i("Games", "buoy shown on " + activity);
            }

            @Override
            public void hideFloatWindow() {
                Log.i("Games", "buoy hidden on " + activity);
            }
        };
    }
}

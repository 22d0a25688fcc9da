package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.PlayersClient;

/** Stand-in for the HMS JOS players client: the current player is the local player, signed now. */
public class PlayersClientImpl implements PlayersClient {

    public Task<Player> getCurrentPlayer() {
        return new Task<>(new Player(Player.LOCAL_PLAYER_ID, System.currentTimeMillis(), 1), null);
    }
}

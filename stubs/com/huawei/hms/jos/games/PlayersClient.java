package com.huawei.hms.jos.games;

/** Stand-in for the HMS JOS players client interface (the agent casts it to PlayersClientImpl). */
public interface PlayersClient {
}

package com.huawei.hms.jos.games.player;

import java.security.MessageDigest;

/**
 * Stand-in for the HMS game player. The player signature is a SHA-256 over id, time stamp and level with a key
 * the stand-in login check server shares ({@link #sign}); getSignTs returns long as the agent reads it.
 */
public class Player {
    public static final String LOCAL_OPEN_ID = "standin-open-id";
    public static final String LOCAL_PLAYER_ID = "standin-player-1";
    private static final String SIGN_KEY = "hms-standin-sign-key";

    private final String playerId;
    private final long signTs;
    private final int level;

    public Player(String playerId, long signTs, int level) {
        this.playerId = playerId;
        this.signTs = signTs;
        this.level = level;
    }

    public static String sign(String playerId, long ts, int level) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((playerId + "|" + ts + "|" + level + "|" + SIGN_KEY).getBytes("UTF-8"));
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getOpenId() {
        return LOCAL_OPEN_ID;
    }

    public long getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return sign(playerId, signTs, level);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "Player{playerId=" + playerId + ", level=" + level + "}";
    }
}

package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games sign-in and leaderboards. Sign-in is not rebuilt: the player accepts at
 * once. Each leaderboard keeps the player's best score in memory.
 */
public class GamesClient {
    private boolean mSignedIn;
    private boolean mConnected;
    private final Map<String, Long> mBestScores = new HashMap<String, Long>();

    public boolean signIn(Activity activity) {
        mSignedIn = true;
        return connect();
    }

    /** Connects silently when the player has signed in before. */
    public boolean connect() {
        // Connects at once; Play Games connects asynchronously and reports through a callback.
        mConnected = mSignedIn;
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean submitScore(String leaderboardId, long score) {
        if (!mConnected) {
            return false;
        }
        Long best = mBestScores.get(leaderboardId);
        // Higher always wins here, while a Play Games leaderboard may rank lower scores first.
        if (best == null || score > best) {
            mBestScores.put(leaderboardId, score);
        }
        return true;
    }

    /** The player's score on that leaderboard, null when there is none or not connected. */
    public LeaderboardScore loadPlayerScore(String leaderboardId) {
        Long best = mBestScores.get(leaderboardId);
        return mConnected && best != null ? new LeaderboardScore(leaderboardId, best) : null;
    }
}

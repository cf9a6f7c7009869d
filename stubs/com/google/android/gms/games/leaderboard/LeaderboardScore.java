package com.google.android.gms.games.leaderboard;

/** Stand-in for a Play Games leaderboard score: which leaderboard, and the raw score. */
public class LeaderboardScore {
    private final String mLeaderboardId;
    private final long mRawScore;

    public LeaderboardScore(String leaderboardId, long rawScore) {
        mLeaderboardId = leaderboardId;
        mRawScore = rawScore;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public long getRawScore() {
        return mRawScore;
    }
}

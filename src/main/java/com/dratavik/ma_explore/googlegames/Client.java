/*
 * Owns a GamesClient for the activity's lifetime, connecting it on start and disconnecting it on
 * stop. It turns sign-in and score submissions into success or failure callbacks. onCreate must
 * run first, since it creates mGames. setClientCallBack must run before any sign-in, submission or
 * leaderboard request, because results go straight to mCallBack. Every call is synchronous: the
 * callback runs before the method returns.
 */
package com.dratavik.ma_explore.googlegames;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;

/** Play Games sign-in and the game's three leaderboards; each outcome goes to the ClientCallBack. */
public class Client {
	public static final String LEADERBOARD_TOTAL = "leaderboard_total";
	public static final String LEADERBOARD_LEVEL = "leaderboard_level";
	public static final String LEADERBOARD_SCORE = "leaderboard_score";

	public interface ClientCallBack {
		void onUnlockSucceeded(String id);
		void onUnlockFailed(String id);
		void onSubmitScoreSucceeded(int score);
		void onSubmitScoreFailed(int score);
		void onSignInSucceeded();
		void onSignInFailed();
		void onRequestLeaderboards(ArrayList<LeaderboardScore> scores);
	}

	private Activity mActivity;
	private GamesClient mGames;
	private ClientCallBack mCallBack;

	public void onCreate(Activity activity) {
		mActivity = activity;
		mGames = new GamesClient();
	}

	public void setClientCallBack(ClientCallBack callBack) {
		mCallBack = callBack;
	}

	/** Reconnects silently when the player signed in before. */
	public void onStart() {
		mGames.connect();
	}

	public void onStop() {
		mGames.disconnect();
	}

	/** Sign-in here needs no screen of its own, so no activity result is awaited. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSignedIn() {
		return mGames.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		// signIn's boolean picks the callback, and both outcomes are reported within this call.
		if (mGames.signIn(mActivity)) {
			mCallBack.onSignInSucceeded();
		} else {
			mCallBack.onSignInFailed();
		}
	}

	public void submitTotalScore(int total) {
		submit(LEADERBOARD_TOTAL, total);
	}

	public void submitLevel(int level) {
		submit(LEADERBOARD_LEVEL, level);
	}

	public void submitScore(int score) {
		submit(LEADERBOARD_SCORE, score);
	}

	/**
	 * The callback receives only the score, not the board, so callers cannot tell which of the
	 * three leaderboards a result came from.
	 */
	private void submit(String leaderboardId, int score) {
		if (mGames.submitScore(leaderboardId, score)) {
			mCallBack.onSubmitScoreSucceeded(score);
		} else {
			mCallBack.onSubmitScoreFailed(score);
		}
	}

	/** The player's score on each leaderboard that has one, in the order total, level, score. */
	public void requestLeaderboards() {
		ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (String id : new String[] { LEADERBOARD_TOTAL, LEADERBOARD_LEVEL, LEADERBOARD_SCORE }) {
			// A board with no score for the player yields null and is skipped. The list can then
			// be shorter than three, and its positions no longer line up with the boards.
			LeaderboardScore score = mGames.loadPlayerScore(id);
			if (score != null) {
				scores.add(score);
			}
		}
		mCallBack.onRequestLeaderboards(scores);
	}
}

// Stand-in for the OpenFeint SDK's Score (online leaderboard service, not rebuilt): submitTo keeps
// the best score of each leaderboard and answers whether this one is a new high score.
package com.openfeint.api.resource;

import android.util.Log;

public class Score {
	public static abstract class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);

		public void onFailure(String exceptionMessage) {
		}
	}

	public long score;
	public String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		Long old = Leaderboard.best.get(leaderboard.resourceID);
		boolean newHighScore = old == null || score > old;
		if (newHighScore) {
			Leaderboard.best.put(leaderboard.resourceID, score);
		}
		Log.i("OpenFeint", "score " + score + " submitted to " + leaderboard.resourceID + (newHighScore ? " (new high score)" : ""));
		cb.onSuccess(newHighScore);
	}
}

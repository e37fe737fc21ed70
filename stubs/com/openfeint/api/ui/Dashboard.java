// Stand-in for the OpenFeint SDK's Dashboard (online leaderboard service, not rebuilt): opening a
// leaderboard logs it with the best score kept for it.
package com.openfeint.api.ui;

import android.util.Log;

import com.openfeint.api.resource.Leaderboard;

public class Dashboard {
	public static void openLeaderboard(String leaderboardID) {
		Log.i("OpenFeint", "dashboard opens leaderboard " + leaderboardID + ", best " + Leaderboard.bestScore(leaderboardID));
	}
}

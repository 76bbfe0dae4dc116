// Stand-in for Google Play games: leaderboards keep submitted scores in memory and their intent
// names the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static class Players {
		public static void getCurrentPlayer(GoogleApiClient client) {
		}
	}

	public static class Leaderboards {
		public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
		public static final Map<String, Long> scores = new HashMap<String, Long>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Only the last score for each leaderboard is kept in memory, even if it is lower; the
			// real call sends it to the server.
			scores.put(leaderboardId, score);
		}
	}
}

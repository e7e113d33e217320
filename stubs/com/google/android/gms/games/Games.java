/*
 * Stand-in for Google Play games (a sign-in and games service, not served): leaderboards and
 * achievements kept here by id, and the screens that show them named by their intents.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");

    public static void signOut(GoogleApiClient apiClient) {
        apiClient.checkConnected(API);
        GoogleApiClient.setSignedInPlayer(null);
    }

    public static final class Leaderboards {
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        /**
         * The best score submitted to each leaderboard id.
         */
        public static final Map<String, Long> scores = new HashMap<String, Long>();

        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            apiClient.checkConnected(API);
            Long best = scores.get(leaderboardId);
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            apiClient.checkConnected(API);
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Achievements {
        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        /**
         * The ids of the achievements unlocked.
         */
        public static final Set<String> unlocked = new HashSet<String>();

        public static void unlock(GoogleApiClient apiClient, String id) {
            apiClient.checkConnected(API);
            unlocked.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
            apiClient.checkConnected(API);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}

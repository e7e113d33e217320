/*
 * Checks that each GooglePlusJNI entry point answers with a nativeComplete message: a JSON status
 * and, on success, a data object whose type names the event. The types are 1 for sign-in with the
 * player id, 2 for sign-out, 3 for a cancelled or failed sign-in, and 4 for a login check. The
 * GoogleApiClient here keeps the signed-in player as static state set before a sign-in, and a null
 * player makes sign-in start a resolution screen. Results from started screens come back through
 * the activity's onActivityResult under GooglePlusJNI's request codes, and idle() runs posted work
 * before each check.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import gamecenter.jni.GooglePlusJNI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePlusJNITest extends GameTest {
    /**
     * Every answer is this prefix followed by the JSON.
     */
    private static final String PREFIX = "GooglePlusJNI.nativeComplete ";

    private ShadowActivity.IntentForResult nextStartedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * A null player leaves nobody to connect as, so sign-in starts the resolution screen for
     * result instead.
     */
    private void signIn(String playerId) {
        GoogleApiClient.setSignedInPlayer(playerId);
        GooglePlusJNI.signInWithGplus();
        idle();
    }

    /**
     * Type 4 answers carry isLogin, which follows whether the client is connected at that moment.
     */
    private void checkLogin(boolean isLogin) {
        GooglePlusJNI.checkGoogleLogin();
        idle();
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":4,\"isLogin\":" + isLogin + "}}", lastMessage());
    }

    @Test
    public void signInAnswersThePlayerIdOnConnectAndWhenConnected() {
        signIn("player-1");
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":1,\"id\":\"player-1\"}}", lastMessage());

        // Signing in again while already connected must still answer, and with exactly the same
        // message as the first time.
        GooglePlusJNI.signInWithGplus();
        idle();
        assertEquals(2, NativeGame.messages.size());
        assertEquals(NativeGame.messages.get(0), NativeGame.messages.get(1));
        checkLogin(true);
    }

    @Test
    public void signInResolutionResultsComeBackThroughTheActivity() {
        signIn(null);
        ShadowActivity.IntentForResult resolution = nextStartedForResult();
        assertEquals(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, resolution.requestCode);
        assertEquals(ConnectionResult.ACTION_SIGN_IN, resolution.intent.getAction());

        // RESULT_CANCELED and RESULT_SIGN_IN_FAILED both map to type 3, while an unknown code such
        // as 12345 gives status 0 with no data.
        shadowOf(activity).callOnActivityResult(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_CANCELED, null);
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":3}}", lastMessage());
        shadowOf(activity).callOnActivityResult(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":3}}", lastMessage());
        shadowOf(activity).callOnActivityResult(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, 12345, null);
        assertEquals(PREFIX + "{\"status\":0}", lastMessage());

        // Once a player is available, RESULT_OK retries the connection; the answer only arrives
        // after idle().
        GoogleApiClient.setSignedInPlayer("player-2");
        shadowOf(activity).callOnActivityResult(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, Activity.RESULT_OK, null);
        idle();
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":1,\"id\":\"player-2\"}}", lastMessage());
    }

    @Test
    public void signOutAnswersConnectedOrNot() {
        // Sign-out answers type 2 even when nobody was signed in, and after a real sign-out the
        // client reports no player.
        GooglePlusJNI.signOutFromGplus();
        idle();
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":2}}", lastMessage());

        signIn("player-1");
        GooglePlusJNI.signOutFromGplus();
        idle();
        assertEquals(PREFIX + "{\"status\":1,\"data\":{\"type\":2}}", lastMessage());
        assertEquals(null, GoogleApiClient.getSignedInPlayer());
        checkLogin(false);
    }

    @Test
    public void scoreAndAchievementGoToTheirIds() {
        signIn("player-1");

        // The score 4200 goes to the level leaderboard, and achievement indexes 0 and 37 unlock
        // the two achievements checked below. The index-to-id order must therefore match these
        // strings.
        GooglePlusJNI.submitScore(4200);
        GooglePlusJNI.unAchievements(0);
        GooglePlusJNI.unAchievements(37);
        idle();

        assertEquals(Long.valueOf(4200), Games.Leaderboards.scores.get(activity.getString(R.string.leaderboard_level)));
        assertTrue(Games.Achievements.unlocked.contains(activity.getString(R.string.achievement_level_5_achievement)));
        assertTrue(Games.Achievements.unlocked.contains(activity.getString(R.string.achievement_farm_extend_5_achievement)));
    }

    @Test
    public void screensStartForResultWhenConnectedAndSignInOtherwise() {
        // Not connected yet, so asking for leaderboards starts the sign-in resolution instead of
        // the leaderboard screen.
        GooglePlusJNI.leaderboardsActivity();
        idle();
        assertEquals(GooglePlusJNI.REQUEST_CODE_RESOLVE_ERR, nextStartedForResult().requestCode);

        signIn("player-1");
        GooglePlusJNI.leaderboardsActivity();
        idle();
        ShadowActivity.IntentForResult leaderboard = nextStartedForResult();
        assertEquals(GooglePlusJNI.REQUEST_CODE_LEADERBOARDS, leaderboard.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_level),
                leaderboard.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));

        GooglePlusJNI.achievementsActivity();
        idle();
        ShadowActivity.IntentForResult achievements = nextStartedForResult();
        assertEquals(GooglePlusJNI.REQUEST_CODE_ACHIEVEMENT, achievements.requestCode);
        assertEquals(Games.Achievements.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
    }

    @Test
    public void reconnectRequiredFromAScreenDisconnects() {
        signIn("player-1");

        // RESULT_RECONNECT_REQUIRED from the achievements screen disconnects the client, so the
        // following check reports isLogin false.
        shadowOf(activity).callOnActivityResult(GooglePlusJNI.REQUEST_CODE_ACHIEVEMENT, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);

        checkLogin(false);
    }
}

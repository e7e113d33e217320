/*
 * Bridges native game code to Google sign-in, profile lookup, leaderboards and achievements
 * through one shared GoogleApiClient, Activity and Handler, which Init stores. Most public methods
 * post their work to the stored Handler and act only while the client is connected; otherwise they
 * do nothing or start a connection through signInWithGplus. Results return to native code as JSON
 * text via nativeComplete: success wraps a payload as {"status":1,"data":{...}}, whose "type"
 * tells which action produced it, and fail sends {"status":0}. onActivityResult expects the host
 * activity's results to be forwarded to it.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import kr.co.briredex.ilh.kakao.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusJNI
{
    /* Request code used to invoke sign in user interactions. */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Request codes for the leaderboard and achievement screens; onActivityResult matches on them
     * to detect a reconnect-required result from either screen.
     */
    public static final int REQUEST_CODE_LEADERBOARDS = 20201;
    public static final int REQUEST_CODE_ACHIEVEMENT = 20202;

    /**
     * Achievement string resources in a fixed order that unAchievements indexes directly: 0–9 are
     * levels 5 to 50, 10–19 are purify 100 to 1000, 20–29 are fame 100 to 1000, 30–33 are shop
     * extend 2 to 5 and 34–37 are farm extend 2 to 5. The native caller must therefore pass an
     * index from 0 to 37.
     */
    public static final int[] AchievmentType = new int[]{
            R.string.achievement_level_5_achievement,
            R.string.achievement_level_10_achievement,
            R.string.achievement_level_15_achievement,
            R.string.achievement_level_20_achievement,
            R.string.achievement_level_25_achievement,
            R.string.achievement_level_30_achievement,
            R.string.achievement_level_35_achievement,
            R.string.achievement_level_40_achievement,
            R.string.achievement_level_45_achievement,
            R.string.achievement_level_50_achievement,
            R.string.achievement_purify_100_achievement,
            R.string.achievement_purify_200_achievement,
            R.string.achievement_purify_300_achievement,
            R.string.achievement_purify_400_achievement,
            R.string.achievement_purify_500_achievement,
            R.string.achievement_purify_600_achievement,
            R.string.achievement_purify_700_achievement,
            R.string.achievement_purify_800_achievement,
            R.string.achievement_purify_900_achievement,
            R.string.achievement_purify_1000_achievement,
            R.string.achievement_fame_100_achievement,
            R.string.achievement_fame_200_achievement,
            R.string.achievement_fame_300_achievement,
            R.string.achievement_fame_400_achievement,
            R.string.achievement_fame_500_achievement,
            R.string.achievement_fame_600_achievement,
            R.string.achievement_fame_700_achievement,
            R.string.achievement_fame_800_achievement,
            R.string.achievement_fame_900_achievement,
            R.string.achievement_fame_1000_achievement,
            R.string.achievement_shop_extend_2_achievement,
            R.string.achievement_shop_extend_3_achievement,
            R.string.achievement_shop_extend_4_achievement,
            R.string.achievement_shop_extend_5_achievement,
            R.string.achievement_farm_extend_2_achievement,
            R.string.achievement_farm_extend_3_achievement,
            R.string.achievement_farm_extend_4_achievement,
            R.string.achievement_farm_extend_5_achievement
    };

    /**
     * Leaderboard string resources; submitScore and leaderboardsActivity use only index 0, the
     * level board.
     */
    public static final int[] leaderBoardType = new int[]{
            R.string.leaderboard_level,
            R.string.leaderboard_fame,
            R.string.leaderboard_purify
    };

    /**
     * Shared state set by Init; most methods dereference these without a null check, so Init has
     * to run before them.
     */
    static private Activity mainActivity;
    static private Handler mainHandler;
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Each call overwrites the earlier values, so all later work goes to the newest activity,
     * handler and client.
     */
    public static void Init(Activity activity, Handler handler, GoogleApiClient apiClient){
        mainHandler = handler;
        mainActivity = activity;
        mGoogleApiClient =apiClient;
    }

    /**
     * Unlike most methods here, runs on the caller's thread. It sends a type 1 message carrying
     * the current person's id, or nothing when no person is returned. Any exception from the
     * people API is caught and only printed.
     */
    public static void getProfileInformation() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personId = currentPerson.getId();

                JSONObject data = new JSONObject();
                try {
                    data.put("type",1);
                    data.put("id",personId);
                    // Example message sent to native code:
                    // {"status":1,"data":{"type":1,"id":"<person id>"}}.
                    success(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either starts a connection or, when already connected, reports the profile; the connect
     * branch sends nothing to native code from here.
     */
    public static void signInWithGplus() {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }else{
                    getProfileInformation();
                }
            }
        });
    }

    /**
     * Account clearing and games sign-out happen only while connected and before the disconnect.
     * The type 2 message below is sent whether or not the client was connected.
     */
    public static void signOutFromGplus() {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    Games.signOut(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }

                JSONObject data = new JSONObject();
                try {
                    data.put("type", 2);
                    success(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Submits the score to the level leaderboard only when connected; otherwise the score is
     * dropped and native code gets no message.
     */
    public static void submitScore(final int score) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    Games.Leaderboards.submitScore(mGoogleApiClient, mainActivity.getString(leaderBoardType[0]), score);
                }
            }
        });
    }

    /**
     * Unlocks the achievement at the given AchievmentType index when connected, and otherwise does
     * nothing. The index is read inside the posted runnable, so an index outside 0–37 throws on
     * the handler's thread, not in the caller.
     */
    public static void unAchievements(final int achievementType) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    Games.Achievements.unlock(mGoogleApiClient, mainActivity.getString(AchievmentType[achievementType]));
                }
            }
        });
    }

    /**
     * Opens the achievements screen under REQUEST_CODE_ACHIEVEMENT when connected. Otherwise it
     * only asks signInWithGplus to connect, which posts another runnable; nothing here reopens the
     * screen afterwards.
     */
    public static void achievementsActivity() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_CODE_ACHIEVEMENT);
                } else {
                    signInWithGplus();
                }

            }
        });
    }

    /**
     * Same flow as achievementsActivity, but for the level leaderboard under
     * REQUEST_CODE_LEADERBOARDS.
     */
    public static void leaderboardsActivity() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    mainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mainActivity.getString(leaderBoardType[0])), REQUEST_CODE_LEADERBOARDS);
                } else {
                    signInWithGplus();
                }

            }
        });
    }

    /**
     * Reports the connection state as a type 4 message, e.g.
     * {"status":1,"data":{"type":4,"isLogin":false}} when disconnected.
     */
    public static void checkGoogleLogin(){
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if(mGoogleApiClient.isConnected()){
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", 4);
                        data.put("isLogin", true);
                        success(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", 4);
                        data.put("isLogin", false);
                        success(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/*
	 * 기본 계정을 지우고, 액세스 권한을 취소한 뒤 연결을 끊는다.
	 */

    public static void revokeGplusAccess() {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                // Does nothing when disconnected. The revoke result goes to an empty callback, and
                // native code receives no message either way.
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<Status>() {
                                public void onResult(Status status) {
                                }

                            });
                }
            }
        });
    }

    public static void onActivityResult(int requestCode,int resultCode, Intent data) {
        // A RESULT_RECONNECT_REQUIRED from either games screen disconnects the client, so the next
        // signInWithGplus call takes its connect branch.
        if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED
                && requestCode == REQUEST_CODE_LEADERBOARDS){
            mGoogleApiClient.disconnect();
        }else if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED
                && requestCode == REQUEST_CODE_ACHIEVEMENT){
            mGoogleApiClient.disconnect();
        }

        // Sign-in resolution results: RESULT_OK retries signInWithGplus; a cancel or
        // RESULT_SIGN_IN_FAILED sends a type 3 message; any other code sends the bare failure
        // message.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {

            Log.d("GOOGLE","resultCode = " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                signInWithGplus();
            } else if(resultCode == Activity.RESULT_CANCELED || resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                JSONObject result = new JSONObject();
                try {
                    result.put("type", 3);
                    success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                fail();
            }
        }
    }

    /**
     * Puts the payload under "data" with status 1 and hands the JSON text to native code; if a
     * JSONException occurs it is only printed and nothing is sent.
     */
    private static void success(JSONObject data){
        JSONObject message = new JSONObject();

        try {
            message.put("status", 1);
            message.put("data", data);
            nativeComplete(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"status":0} with no data, so the message alone does not tell native code which action
     * failed.
     */
    private static void fail(){
        JSONObject message = new JSONObject();

        try {
            message.put("status", 0);
            nativeComplete(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single native entry point for every message built by success and fail.
     */
    public static native void nativeComplete(final String message);

}

/*
 * Runs Kakao login through KakaoJNI the way Android would. loginKakao starts SampleLoginActivity,
 * which finishes and starts SampleSignupActivity, and the test builds each screen by hand from the
 * intent it was started with. The account the SDK sees is set per test with StandInAccount.set,
 * taking an id, a nickname and two flags; the tests show the first flag marks an account as
 * already signed up. Results reach native code as KakaoJNI.nativeComplete plus JSON with status 1
 * and a data object whose type names the event. The types are 1 for login, 2 for logout, 4 for a
 * login check and 5 for the message block setting.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;
import com.kakao.auth.StandInAccount;
import com.kakao.sdk.sample.common.SampleLoginActivity;
import com.kakao.sdk.sample.common.SampleSignupActivity;

import gamecenter.jni.KakaoJNI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class KakaoJNITest extends GameTest {

    /**
     * Returns null once no started activity is left, which the no-account test relies on.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Native code calls loginKakao; the login and signup screens run as Android starts them.
     */
    private Activity logIn() {
        KakaoJNI.loginKakao();
        Intent login = nextStartedActivity();
        assertEquals(SampleLoginActivity.class.getName(), login.getComponent().getClassName());
        // Building the login screen runs its session check; with a valid account it finishes
        // itself and starts signup.
        Activity loginActivity = Robolectric.buildActivity(SampleLoginActivity.class, login).setup().get();
        Intent signup = nextStartedActivity();
        assertEquals(SampleSignupActivity.class.getName(), signup.getComponent().getClassName());
        assertTrue(loginActivity.isFinishing());
        Activity signupActivity = Robolectric.buildActivity(SampleSignupActivity.class, signup).setup().get();
        // Runs the work the signup screen posted, so the answer is in place before it is read.
        idle();
        return signupActivity;
    }

    private static JSONObject lastData() throws Exception {
        // Strips the method prefix and fails unless status is 1, so only successful answers can be
        // checked this way.
        JSONObject message = new JSONObject(lastMessage().substring("KakaoJNI.nativeComplete ".length()));
        assertEquals(1, message.getInt("status"));
        return message.getJSONObject("data");
    }

    @Test
    public void loginReachesNativeWithTheProfile() throws Exception {
        StandInAccount.set(1234L, "홍 길동", true, false);

        Activity signupActivity = logIn();

        JSONObject data = lastData();
        assertEquals(1, data.getInt("type"));
        assertEquals("1234", data.getString("id"));
        assertEquals("%ED%99%8D+%EA%B8%B8%EB%8F%99", data.getString("nickname"));
        assertEquals("false", data.getString("msg_blocked"));
        // The token must be the session's current one, and kaHeader must carry the Android OS tag.
        assertEquals(Session.getCurrentSession().getAccessToken(), data.getString("accessToken"));
        assertTrue(data.getString("kaHeader").contains("os/android-"));
        assertTrue(signupActivity.isFinishing());
    }

    @Test
    public void anAccountNotSignedUpIsSignedUpThenLoggedIn() throws Exception {
        // The first flag is false, so the account is not signed up yet; it ends up signed up and
        // still answers type 1 with its id.
        StandInAccount.set(77L, "new", false, false);

        logIn();

        assertTrue(StandInAccount.signedUp);
        assertEquals(1, lastData().getInt("type"));
        assertEquals("77", lastData().getString("id"));
    }

    @Test
    public void withoutAnAccountTheLoginScreenClosesAndNativeHearsNothing() {
        StandInAccount.set(null, null, false, false);

        // With no account id, the login screen finishes without starting signup, and native code
        // gets no message.
        KakaoJNI.loginKakao();
        Activity loginActivity = Robolectric.buildActivity(SampleLoginActivity.class, nextStartedActivity()).setup().get();
        idle();

        assertTrue(loginActivity.isFinishing());
        assertEquals(null, nextStartedActivity());
        assertTrue(NativeGame.messages.isEmpty());
    }

    @Test
    public void loginCheckFollowsTheSessionThroughLogout() throws Exception {
        StandInAccount.set(5L, "p", true, false);
        logIn();

        // isLogin follows the session: true after login, and false once logOutKakao has answered
        // type 2.
        KakaoJNI.checkKakaoLogin();
        idle();
        assertEquals(4, lastData().getInt("type"));
        assertTrue(lastData().getBoolean("isLogin"));

        KakaoJNI.logOutKakao();
        idle();
        assertEquals(2, lastData().getInt("type"));

        KakaoJNI.checkKakaoLogin();
        idle();
        assertEquals(false, lastData().getBoolean("isLogin"));
    }

    @Test
    public void messageBlockDialogAnswersTheNewSetting() throws Exception {
        StandInAccount.set(5L, "p", true, false);
        logIn();

        // The account starts unblocked; the dialog answers type 5 with the new setting, "true", as
        // a string.
        KakaoJNI.showMessageBlockDialogKakao();
        idle();

        assertEquals(5, lastData().getInt("type"));
        assertEquals("true", lastData().getString("msg_blocked"));
    }
}

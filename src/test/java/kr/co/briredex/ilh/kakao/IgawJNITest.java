/*
 * Checks the IgawJNI bridge to IgawLiveOps and Adbrix. At start it sets the stored user id, and a
 * received registration id is saved both in the Cocos2dx prefs and in push_pref. A purchase logs
 * its currency mapped to the library's form, and tapping a popup sends its deep link to native
 * code.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.IgawLiveOps;

import gamecenter.jni.IgawJNI;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class IgawJNITest extends GameTest {

    @Override
    protected void beforeStart() {
        // Stored before start because the init logs setUserId with this value.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putString("user_id", "user-42").commit();
    }

    /**
     * Gives the newest log line for the tag, and throws if the tag has never logged.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initSetsTheStoredUserAndKeepsTheRegistrationId() {
        assertTrue(logged("IgawCommon", "setUserId user-42"));

        IgawLiveOps.receiveRegistrationId("reg-1");

        assertEquals("reg-1", Cocos2dxHelper.getStringForKey("pushid", ""));
        SharedPreferences prefs = activity.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        assertEquals("reg-1", prefs.getString("registration_id", null));
        assertEquals(1, prefs.getInt("app_version", 0));
    }

    @Test
    public void purchaseMapsItsCurrencyAndFallsBackToWon() {
        // USD maps to US_USD; EUR has no mapping and falls back to KR_KRW.
        IgawJNI.purchase("o1", "gem", "Gem", 1.99, 0, 1, "USD", "shop");
        idle();
        assertTrue(lastLog("IgawAdbrix"), lastLog("IgawAdbrix").contains("currency=US_USD"));

        IgawJNI.purchase("o2", "gem", "Gem", 1.99, 0, 1, "EUR", "shop");
        idle();
        assertTrue(lastLog("IgawAdbrix"), lastLog("IgawAdbrix").contains("currency=KR_KRW"));
    }

    @Test
    public void popupDeepLinkReachesNative() {
        // With no popup resource set, showing and tapping sends nothing. Only after popupspace is
        // given a link does the tap pass that link to native code.
        IgawJNI.showPopup();
        IgawLiveOps.tapPopup();
        assertTrue(NativeGame.messages.isEmpty());

        IgawLiveOps.setPopupResource("popupspace", "ilh://event/7");
        IgawJNI.showPopup();
        IgawLiveOps.tapPopup();

        assertEquals("IgawJNI.nativeLivsOpsDeepLink ilh://event/7", lastMessage());
    }
}

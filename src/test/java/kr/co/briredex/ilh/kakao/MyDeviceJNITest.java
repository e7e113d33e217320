/*
 * Tests the device bridge in MyDeviceJNI under Robolectric: the network state code, local pushes
 * that are scheduled in clientPushes and stored as rows in PushDB, rescheduling when AppActivity
 * starts again, the time window of PushDB.CheckType, and a UUID that stays the same. The tests
 * drive the inherited activity and game and wait with idle and idleUntil, because PushDB writes
 * its rows on another thread. Times are whole seconds, which is what setLocalPush and CheckType
 * take here.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.igaworks.liveops.IgawLiveOps;

import java.util.UUID;

import jni.MyDeviceJNI;
import jni.PushDB;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MyDeviceJNITest extends GameTest {

    /**
     * Drops the milliseconds, so the value is in the same seconds that setLocalPush and CheckType
     * receive in these tests.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The arguments after type are subtype 0, available true, then connected; connected also picks
     * the CONNECTED or DISCONNECTED detailed state, so the two always agree.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected);
    }

    /**
     * PushDB writes on its worker thread.
     */
    private static void awaitRow(PushDB db, int type, long time, boolean present) throws InterruptedException {
        // Keeps running queued work until the worker thread's row matches the expected presence;
        // the assertion on the next line then makes that presence a checked result, not only the
        // condition of a wait.
        idleUntil(() -> db.CheckType(type, time) == present);
        assertEquals(present, db.CheckType(type, time));
    }

    /**
     * The codes shown are 2 while mobile is connected, even with wifi also up, 1 with only wifi
     * up, and 0 with neither.
     */
    @Test
    public void networkStatePrefersMobileThenWifi() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(2, MyDeviceJNI.getNetworkState());

        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(1, MyDeviceJNI.getNetworkState());

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(0, MyDeviceJNI.getNetworkState());
    }

    /**
     * A push an hour ahead is both handed to clientPushes and stored. A push 10 seconds in the
     * past is neither. unsetLocalPush then removes both the scheduled push and the row.
     */
    @Test
    public void localPushIsScheduledAndRecordedOnlyForTheFuture() throws Exception {
        PushDB db = new PushDB(activity);
        IgawLiveOps.clientPushes.clear();
        long future = now() + 3600;

        MyDeviceJNI.setLocalPush(7, 3, future, "Your crops are ready", "Farm");
        MyDeviceJNI.setLocalPush(8, 4, now() - 10, "Too late", "Farm");

        // The bound is 3599 rather than 3600 so that a second ticking between now() and the call
        // still passes.
        assertTrue(IgawLiveOps.clientPushes.get(7).delaySeconds >= 3599);
        assertEquals("Your crops are ready", IgawLiveOps.clientPushes.get(7).message);
        assertFalse(IgawLiveOps.clientPushes.containsKey(8));
        awaitRow(db, 3, future, true);
        // Had the past push been stored at now()-10, this query would match it, since a stored
        // time t matches queries from t-60 to t+59; so false shows the row was never written.
        assertFalse(db.CheckType(4, now()));

        MyDeviceJNI.unsetLocalPush(7);

        assertFalse(IgawLiveOps.clientPushes.containsKey(7));
        assertFalse(db.CheckType(3, future));
    }

    @Test
    public void restartDropsPassedPushesAndSchedulesTheRestAgain() throws Exception {
        PushDB db = new PushDB(activity);
        long future = now() + 3600;
        MyDeviceJNI.setLocalPush(7, 3, future, "Your crops are ready", "Farm");
        awaitRow(db, 3, future, true);
        // Writes a past row straight into PushDB, past the future-only rule that setLocalPush
        // keeps.
        db.SetLocalPush(8, 4, now() - 100, "Too late", "Farm");
        awaitRow(db, 4, now() - 100, true);
        // Cancelling push 7 after teardown means that the check on clientPushes below passes only
        // if the new AppActivity schedules the push again from its row.
        game.pause().stop().destroy();
        // a reboot loses the scheduled push
        IgawLiveOps.cancelClientPushEvent(activity, 7);

        // Starting a fresh AppActivity must reschedule the future row, with a delay just under
        // 3600, and delete the row whose time has passed.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(IgawLiveOps.clientPushes.get(7).delaySeconds > 3590);
        assertEquals("Your crops are ready", IgawLiveOps.clientPushes.get(7).message);
        assertFalse(db.CheckType(4, now() - 100));
        assertTrue(db.CheckType(3, future));
    }

    /**
     * For a row stored at 1000, CheckType matches from 940 inclusive up to 1060 exclusive, and
     * only for the same type, so type 6 at 1000 fails.
     */
    @Test
    public void checkTypeMatchesWithinAMinuteAfterAndUpToAMinuteBefore() throws Exception {
        PushDB db = new PushDB(activity);
        db.SetLocalPush(1, 5, 1000, "m", "t");
        awaitRow(db, 5, 1000, true);

        assertTrue(db.CheckType(5, 940));
        assertFalse(db.CheckType(5, 939));
        assertTrue(db.CheckType(5, 1059));
        assertFalse(db.CheckType(5, 1060));
        assertFalse(db.CheckType(6, 1000));
    }

    /**
     * The value from the first call survives a change of ANDROID_ID, so getUUID does not recompute
     * it from the current id.
     */
    @Test
    public void uuidStaysTheSameAcrossCalls() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        byte[] first = MyDeviceJNI.getUUID();

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-id");

        assertArrayEquals(first, MyDeviceJNI.getUUID());
        // UUID.fromString throws if the bytes are not a UUID string; the call itself is the check
        // and its result is unused.
        UUID.fromString(new String(first));
    }
}

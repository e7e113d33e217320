/*
 * Drives the push receiver through Robolectric: a base64 JSON payload is broadcast as a C2DM
 * receive intent, the test checks that GcmIntentService was started, and then it inspects the
 * posted notification, the latest toast and the native messages. Two pieces of shared state, set
 * before each push, decide which outcome is expected. The first is the stored user id, written in
 * beforeStart and compared with the payload's rcv_id. The second is the package that onTop reports
 * as the top task. The last test calls ToastManager directly to check that a local push builds the
 * same icon toast.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.c2dm.GcmIntentService;
import util.toast.ToastManager;

public class GcmBroadcastReceiverTest extends GameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected void beforeStart() {
        // Written before the game starts so each push here is judged against user-42; a push
        // addressed to user-7 must then show nothing at all.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("user_id", "user-42").commit();
    }

    /**
     * Only the recipient varies. The asserts show that title is what the notification and the
     * background toast display, while msg_title is what the toast shows when the game is in front.
     */
    private static JSONObject push(String rcvId) throws Exception {
        return new JSONObject().put("rcv_id", rcvId).put("title", "The Game").put("msg_title", "Event")
                .put("alert", "Double gold today").put("type", 3);
    }

    /**
     * ActivityManager will report a single running task whose top activity belongs to packageName;
     * this is how a test puts the game in front or behind another app.
     */
    private void onTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Clearing earlier service starts makes getNextStartedService return the one this broadcast
     * caused, and idle() lets the receiver run before that check.
     */
    private void receive(JSONObject push) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("briredex", Base64.encodeToString(push.toString().getBytes(), Base64.DEFAULT));
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(intent);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * Returns null when nothing was posted under this id, which the negative tests rely on.
     */
    private static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Throws if no toast was shown or its view lacks the title, so call it only where a toast is
     * expected.
     */
    private static String toastTitle() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.Toast_Title)).getText().toString();
    }

    @Test
    public void pushWithAnotherAppOnTopPostsTheNotificationAndIconToast() throws Exception {
        onTop("com.other.app");

        receive(push("user-42"));

        Notification notification = notification(903);
        assertNotNull(notification);
        assertEquals("The Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel_notice", notification.getChannelId());
        assertEquals("raw", app.getResources().getResourceTypeName(2131099648));
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.Toast_Icon));
        assertEquals("The Game", toastTitle());
    }

    @Test
    public void pushWithTheGameOnTopGoesToTheGame() throws Exception {
        onTop(app.getPackageName());

        // With recipient "0" and the game in front, no notification is posted: the raw payload
        // goes to native code, and the toast uses msg_title ("Event") rather than title.
        receive(push("0"));

        assertNull(notification(903));
        assertEquals("PushJNI.nativePushData " + push("0"), lastMessage());
        assertEquals("Event", toastTitle());
    }

    @Test
    public void pushForAnotherUserShowsNothing() throws Exception {
        onTop("com.other.app");

        receive(push("user-7"));

        // A push for a different user gives no notification, no toast and no native message, so it
        // is stopped before any output.
        assertNull(notification(903));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(NativeGame.messages.isEmpty());
    }

    @Test
    public void localPushShowsItsToast() throws Exception {
        // Called without a broadcast, this checks that the toast path alone builds the icon toast
        // with the payload's title.
        ToastManager.localShowToast(app, push("user-42"), false);

        assertEquals("The Game", toastTitle());
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.Toast_Icon));
    }
}

/*
 * Like ProgressJNI, Init stores an activity and a handler. Each method posts a Runnable to that
 * handler, which calls ToastManager with the activity's application context. Init must run before
 * any toast call.
 */
package util.toast;

import android.app.Activity;
import android.os.Handler;

public class ToastJNI {
    private static Handler mainHandler = null;
    private static Activity mainActivity = null;

    public static void Init(Activity activity, Handler handler) {
        ToastJNI.mainHandler = handler;
        ToastJNI.mainActivity = activity;
    }

    public static void  showToast(final String title, final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
              ToastManager.showToast(mainActivity.getApplicationContext(),title, msg);
            }
        });
    }

    public static void  showAchievementToast(final String title, final String msg, final int achievementLevel) {
        mainHandler.post(new Runnable() {
            public void run() {
              ToastManager.showAchievementToast(mainActivity.getApplicationContext(), title, msg, achievementLevel);
            }
        });
    }
}

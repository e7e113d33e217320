/*
 * Lets any thread drive the progress dialogs. Init stores an activity and a handler once. Each
 * later method posts a Runnable to that handler, so the matching ProgressManager call runs on the
 * handler's thread, in the order the calls were posted. Init must come first: until then
 * mainHandler is null, and post throws NullPointerException.
 */
package util.progress;

import android.app.Activity;
import android.os.Handler;

public class ProgressJNI {
    private static Handler mainHandler = null;
    private static Activity mainActivity = null;

    public static void Init(Activity activity, Handler handler) {
        ProgressJNI.mainHandler = handler;
        ProgressJNI.mainActivity = activity;
    }

    public static void  showProgressWheel() {
        mainHandler.post(new Runnable() {
            public void run() {
              ProgressManager.showProgressWheel(mainActivity);
            }
        });
    }

    public static void  hideProgressWheel() {
        mainHandler.post(new Runnable() {
            public void run() {
              ProgressManager.hideProgressWheel();
            }
        });
    }

    public static void  showProgressBar() {
        mainHandler.post(new Runnable() {
            public void run() {
              ProgressManager.showProgressBar(mainActivity);
            }
        });
    }

    public static void  hideProgressBar() {
        mainHandler.post(new Runnable() {
            public void run() {
              ProgressManager.hideProgressBar();
            }
        });
    }

    /**
     * The argument is final so the anonymous Runnable can capture it. The value from this call is
     * the one applied when the Runnable runs.
     */
    public static void  setProgressBarPercentage(final int percentage) {
        mainHandler.post(new Runnable() {
            public void run() {
              ProgressManager.setProgressBarPercentage(percentage);
            }
        });
    }
}

/*
 * Stores an activity and a handler through Init, then posts exit-dialog requests onto that
 * handler's thread; Init must run before showExitDialog.
 */
package util.dialog;

import android.app.Activity;
import android.os.Handler;

public class DialogJNI {
	private static Handler mainHandler;
	private static Activity mainActivity;
	
    public static void Init(Activity pActivity, Handler pHandler) {
    	mainHandler=pHandler;
    	mainActivity = pActivity;
    }
	
    public static void showExitDialog(final String title,final String msg) {
    	  mainHandler.post(new Runnable() {
              @Override
              public void run() {
            	  DialogManager.showExitDialog(mainActivity,title,msg);
              }
          });
    }
}

/*
 * Offers lifecycle, user id and purchase entry points whose bodies are all empty, so every call
 * returns at once without effect.
 */
package gamecenter.jni;

import android.app.Activity;
import android.os.Handler;

public class NhnToastJNI {

    public static void Init(Activity mainActivity, Handler mainHandler, String appVersionName) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void setUserId(String userId) {
    }

    public static void tracePurchase(String name, float unitPrice, float usePrice, String currency, int userLevel) {
    }
}

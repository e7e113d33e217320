/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served): each call only logs what it
 * got.
 */
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IgawCommon {
    private static final String TAG = "IgawCommon";

    public static void startApplication(Activity activity) {
        Log.d(TAG, "startApplication " + activity.getLocalClassName());
    }

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    public static void startSession(Activity activity) {
        Log.d(TAG, "startSession " + activity.getLocalClassName());
    }

    public static void endSession() {
        Log.d(TAG, "endSession");
    }

    public static void protectSessionTracking(Activity activity) {
        Log.d(TAG, "protectSessionTracking " + activity.getLocalClassName());
    }
}

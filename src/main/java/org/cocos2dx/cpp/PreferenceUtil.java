/*
 * Stores the push registration id and the app version it belongs to in the private
 * SharedPreferences file push_pref. A single shared instance is kept, bound to the application
 * context; it is rebuilt whenever a different application context is passed in.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push registration id and the app version it was issued for.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "push_pref";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";

    private static PreferenceUtil instance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private PreferenceUtil(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application.
     */
    public static synchronized PreferenceUtil instance(Context context) {
        Context appContext = context.getApplicationContext();
        // The contexts are compared by identity after being reduced to the application context, so
        // every activity of one running app shares one instance.
        if (instance == null || instance.mContext != appContext) {
            instance = new PreferenceUtil(appContext);
        }
        return instance;
    }

    public void putRedId(String regId) {
        // commit writes synchronously and returns only after the value has been stored, so the
        // caller's thread waits for the disk.
        mPrefs.edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public void putAppVersion(int appVersion) {
        mPrefs.edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();
    }
}

/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the client header sent with requests.
 */
package com.kakao.util.helper;

import android.os.Build;

import java.util.Locale;

public class SystemInfo {
    public static String getKAHeader() {
        return "os/android-" + Build.VERSION.SDK_INT + " lang/" + Locale.getDefault().toLanguageTag() + " device/" + Build.MODEL;
    }
}

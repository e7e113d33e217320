/*
 * Stand-in for Google Play services (a sign-in and games service, not served): why a connection
 * failed. A failure that needs sign-in carries the sign-in screen as its resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final Intent resolution;

    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}

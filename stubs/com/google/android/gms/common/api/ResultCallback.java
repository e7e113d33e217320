/*
 * Stand-in for Google Play services (a sign-in and games service, not served).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the answer of one API request.
 */
package com.kakao.auth;

import android.util.Log;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public void onFailure(ErrorResult errorResult) {
        Log.d("Kakao", "request failed: " + errorResult);
    }

    public abstract void onSuccess(T result);
}

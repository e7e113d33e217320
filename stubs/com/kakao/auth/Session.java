/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the one session of the app. It opens
 * for the StandInAccount, without a login screen of its own, and makes an access token then.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.network.ErrorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(Activity activity) {
        if (StandInAccount.id == null) {
            ErrorResult error = new ErrorResult(ErrorCode.CLIENT_ERROR_CODE.getErrorCode(), "no Kakao account signed in");
            for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
                callback.onSessionOpenFailed(error);
            }
            return;
        }
        accessToken = UUID.randomUUID().toString();
        for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
            callback.onSessionOpened();
        }
    }

    /**
     * False: the stand-in starts no login screen, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void close() {
        accessToken = null;
    }
}

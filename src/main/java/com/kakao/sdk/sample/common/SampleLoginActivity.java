/*
 * Adds a session callback and then opens the current Kakao session. An opened session continues
 * through redirectSignupActivity; a failed one logs the error and continues through
 * redirectLoginActivity. The callback goes in before open so that it hears the outcome, and
 * onDestroy removes it so the session stops calling a finished activity.
 */
package com.kakao.sdk.sample.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;

/**
 * Opens the Kakao session; once it is open the signup screen takes over.
 */
public class SampleLoginActivity extends BaseActivity {
    private final ISessionCallback callback = new ISessionCallback() {
        @Override
        public void onSessionOpened() {
            redirectSignupActivity();
        }

        @Override
        public void onSessionOpenFailed(ErrorResult errorResult) {
            Log.d("Kakao", "session open failed. msg=" + errorResult);
            redirectLoginActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.getCurrentSession().addCallback(callback);
        Session.getCurrentSession().open(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session takes the result of its own login screen, and only results it leaves go on
        // to the superclass.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getCurrentSession().removeCallback(callback);
    }
}

/*
 * Activity that asks the user-management API for the current user's profile as soon as it is
 * created, and closes itself once an answer settles the outcome. A returned profile tells native
 * code through KakaoJNI that login is complete. A user who is not signed up is signed up and the
 * profile is requested again. A client error shows a network toast, while other failures or a
 * closed session fall back to the redirects in BaseActivity.
 */
package com.kakao.sdk.sample.common;

import android.os.Bundle;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import gamecenter.jni.KakaoJNI;

import util.toast.ToastManager;

public class SampleSignupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMe();

    }

    /**
     * 사용자의 상태를 알아보기 위해 me API 호출을 시도한다.
     */
    protected void requestMe() {
        UserManagement.getInstance().requestMe(new MeResponseCallback() {

            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Log.d("Kakao", message);

                // Maps the numeric error code onto the ErrorCode enum, so a client-side failure
                // can be told apart from every other error.
                ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
                if (result == ErrorCode.CLIENT_ERROR_CODE) {
                    ToastManager.showToast(getApplicationContext(), "", "Unstable network connection. Please try again later." );
                    finish();
                } else {
                    redirectLoginActivity();
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                redirectLoginActivity();
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d("Kakao", "UserProfile : " + userProfile);
                KakaoJNI.completeLoginKakao();
                finish();
            }

            @Override
            public void onNotSignedUp() {
                // Signs the user up with no extra properties (the null argument); on success
                // requestMe runs again, so the new profile ends in onSuccess and the activity
                // finishes there.
                UserManagement.getInstance().requestSignup(new ApiResponseCallback<Long>() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        redirectLoginActivity();
                    }

                    @Override
                    public void onNotSignedUp() {
                        redirectSignupActivity();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        // A signup failure only shows the server's message; this activity is not
                        // finished on this path.
                        ToastManager.showToast(getApplicationContext(), "", errorResult.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(Long result) {
                        requestMe();
                    }
                }, null);
            }
        });
    }
}

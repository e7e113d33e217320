/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): told when the session opens or fails
 * to.
 */
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(ErrorResult errorResult);
}

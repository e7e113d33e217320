/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): profile, signup and logout requests,
 * answered at once for the StandInAccount.
 */
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.auth.StandInAccount;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers each request before returning: requestMe checks for a closed session first, then a
 * missing signup, and only then builds a profile whose msg_blocked property holds StandInAccount's
 * flag.
 */
public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void requestMe(MeResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
        } else if (!StandInAccount.signedUp) {
            callback.onNotSignedUp();
        } else {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("msg_blocked", String.valueOf(StandInAccount.msgBlocked));
            callback.onSuccess(new UserProfile(StandInAccount.id, StandInAccount.nickname, properties));
        }
    }

    public void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        StandInAccount.signedUp = true;
        callback.onSuccess(StandInAccount.id);
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    public static ErrorResult sessionClosed() {
        return new ErrorResult(ErrorCode.INVALID_TOKEN_CODE.getErrorCode(), "session is closed");
    }
}

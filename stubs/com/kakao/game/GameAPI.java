/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the message-block dialog, which here
 * toggles the StandInAccount's setting at once.
 */
package com.kakao.game;

import android.app.Activity;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.auth.StandInAccount;
import com.kakao.usermgmt.UserManagement;

public class GameAPI {
    public static void showMessageBlockDialog(Activity activity, ApiResponseCallback<Boolean> callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(UserManagement.sessionClosed());
            return;
        }
        StandInAccount.msgBlocked = !StandInAccount.msgBlocked;
        callback.onSuccess(true);
    }
}

/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the one Kakao account this stand-in
 * knows. Only a test's or the example's own call sets it; with none, the session cannot open.
 */
package com.kakao.auth;

public class StandInAccount {
    public static Long id;
    public static String nickname;
    public static boolean signedUp;
    public static boolean msgBlocked;

    /**
     * Makes this the account that signs in next; whoever was signed in is signed out.
     */
    public static void set(Long accountId, String accountNickname, boolean isSignedUp, boolean isMsgBlocked) {
        id = accountId;
        nickname = accountNickname;
        signedUp = isSignedUp;
        msgBlocked = isMsgBlocked;
        Session.getCurrentSession().close();
    }
}

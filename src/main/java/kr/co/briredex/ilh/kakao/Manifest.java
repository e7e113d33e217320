/*
 * Holds the app's custom permission name strings as constants, grouped under a nested permission
 * class.
 */
package kr.co.briredex.ilh.kakao;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.briredex.ilh.kakao.permission.C2D_MESSAGE";
        public static final String GET_PHOTO="kr.co.briredex.ilh.kakao.permission.GET_PHOTO";
    }
}

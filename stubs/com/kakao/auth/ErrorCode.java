/*
 * Stand-in for the Kakao SDK (a sign-in service, not served): the error codes an ErrorResult
 * carries.
 */
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-1),
    INVALID_TOKEN_CODE(-401);

    private final int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The constant with that code, or null for a code the SDK does not know.
     */
    public static ErrorCode valueOf(int errorCode) {
        for (ErrorCode code : values()) {
            if (code.errorCode == errorCode) {
                return code;
            }
        }
        return null;
    }
}

/*
 * Connects native code to the Kakao SDK. Each call posts work to the main handler, makes an SDK
 * request, and reports the outcome as one JSON string passed to nativeComplete. success wraps
 * every report as {"status":1,"data":{...}}, and data.type tells native code which request
 * answered: login 1, logout 2, login check 4, message block 5. Init must be called first with the
 * activity and handler.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.kakao.network.ErrorResult;
import com.kakao.sdk.sample.common.SampleLoginActivity;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.helper.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoJNI {

    private static Handler mainHandler;
    private static Activity mainActivity;

    /**
     * Implemented in native code. It receives one JSON string per reported result, and is only
     * called from a runnable posted to mainHandler.
     */
    public native static void nativeComplete(String status);

    public static void Init(Activity _activity, Handler handler) {
        mainHandler = handler;
        mainActivity = _activity;
    }

    /**
     * Only opens SampleLoginActivity. Nothing is reported to native code from this call;
     * completeLoginKakao sends the profile.
     */
    public static void loginKakao() {
        Intent intent = new Intent(mainActivity, SampleLoginActivity.class);
        mainActivity.startActivity(intent);
    }

    /**
     * Requests the signed-in user's profile. Only onSuccess reports to native code, so a failure,
     * a closed session or an unsigned user sends nothing.
     */
    public static void completeLoginKakao() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserManagement.getInstance().requestMe(new MeResponseCallback() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                    }

                    @Override
                    public void onNotSignedUp() {
                    }

                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", TYPE_KAKAO_LOGIN);
                            obj.put("id", String.valueOf(userProfile.getId()));
                            obj.put("uuid", userProfile.getUUID());
                            // The nickname is URL-encoded as UTF-8, so "Kim Lee" becomes "Kim+Lee"
                            // and non-ASCII letters become %XX escapes. A null nickname is sent as
                            // an empty string.
                            if (userProfile.getNickname() != null)
                                obj.put("nickname", URLEncoder.encode(userProfile.getNickname(), "UTF-8"));
                            else
                                obj.put("nickname", "");

                            obj.put("thumbnailImagePath", userProfile.getThumbnailImagePath());
                            obj.put("profileImagePath", userProfile.getProfileImagePath());
                            obj.put("remainingInviteCount", userProfile.getRemainingInviteCount());
                            obj.put("remainingGroupMsgCount", userProfile.getRemainingGroupMsgCount());
                            obj.put("msg_blocked", userProfile.getProperty("msg_blocked"));
                            // The token is read from the current session, the same one isLogin
                            // checks.
                            obj.put("accessToken", Session.getCurrentSession().getAccessToken());
                            obj.put("kaHeader", SystemInfo.getKAHeader());
                            success(obj);
                        } catch (JSONException e) {
                            // A JSON error is only printed, so nothing is reported. Every Java
                            // platform must support UTF-8, so the encoding exception becomes an
                            // unchecked error.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException("Broken VM does not support UTF-8");
                        }

                    }
                });
            }
        });
    }

    public static void logOutKakao() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports type 2 only when the SDK calls onCompleteLogout.
                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onCompleteLogout() {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", TYPE_KAKAO_LOGOUT);
                            success(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    public static void checkKakaoLogin() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Answers from the current session's open state alone, under type 4, in both
                // branches.
                if (isLogin()) {
                    //loggedin
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", TYPE_CHECK_LOGIN);
                        obj.put("isLogin", true);
                        success(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", TYPE_CHECK_LOGIN);
                        obj.put("isLogin", false);
                        success(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //not login
                }
            }
        });
    }

    /**
     * Shows the SDK's message block dialog. On success, the profile is requested again so native
     * code gets the updated msg_blocked property under type 5; the Boolean response is not sent.
     */
    public static void showMessageBlockDialogKakao() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GameAPI.showMessageBlockDialog(mainActivity, new ApiResponseCallback<Boolean>() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                    }

                    @Override
                    public void onNotSignedUp() {
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserManagement.getInstance().requestMe(new MeResponseCallback() {
                                    @Override
                                    public void onFailure(ErrorResult errorResult) {
                                        String message = "failed to get user info. msg=" + errorResult;
                                        Log.d("Kakao", message);
                                    }

                                    @Override
                                    public void onSessionClosed(ErrorResult errorResult) {
                                    }

                                    @Override
                                    public void onNotSignedUp() {
                                    }

                                    @Override
                                    public void onSuccess(UserProfile userProfile) {
                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("type", TYPE_MSG_BLOCKED);
                                            obj.put("msg_blocked", userProfile.getProperty("msg_blocked"));
                                            success(obj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        // Failure goes to the callback's default handling and the log; native code
                        // gets nothing.
                        super.onFailure(errorResult);
                        Log.d("Kakao", errorResult.toString());
                    }
                });
            }
        });

    }

    private static Boolean isLogin() {
        return Session.getCurrentSession().isOpened();
    }

    /**
     * Wraps a payload as {"status":1,"data":payload}. The native call is posted, so it runs after
     * the current handler task even when already on that thread.
     */
    private static void success(final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", 1);
                    obj.put("data", data);
                    nativeComplete(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends {"status":0} with no data field, posted the same way as success.
     */
    private static void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", 0);
                    nativeComplete(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Values of the "type" field in each payload, so native code can tell which request a result
     * answers.
     */
    private static final int TYPE_KAKAO_LOGIN = 1;
    private static final int TYPE_KAKAO_LOGOUT = 2;
    private static final int TYPE_CHECK_LOGIN = 4;
    private static final int TYPE_MSG_BLOCKED = 5;
}

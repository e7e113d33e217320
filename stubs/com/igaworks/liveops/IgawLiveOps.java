/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served): each call logs what it got.
 * It keeps the client pushes scheduled, by id. A registration id, a popup and a tap on it come only
 * from a test's or the example's own call (receiveRegistrationId, setPopupResource, tapPopup).
 */
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.igaworks.liveops.pushservice.RegistrationIdEventListener;

import java.util.HashMap;
import java.util.Map;

public class IgawLiveOps {
    private static final String TAG = "IgawLiveOps";

    public static class ClientPush {
        public final long delaySeconds;
        public final String message;

        ClientPush(long delaySeconds, String message) {
            this.delaySeconds = delaySeconds;
            this.message = message;
        }
    }

    /**
     * The client pushes scheduled and not cancelled, by event id.
     */
    public static final Map<Integer, ClientPush> clientPushes = new HashMap<Integer, ClientPush>();

    private static RegistrationIdEventListener registrationIdListener;
    private static final Map<String, String> popupDeepLinks = new HashMap<String, String>();
    private static String shownPopupDeepLink;
    private static LiveOpsDeepLinkEventListener shownPopupListener;

    public static void initialize(Context context, String senderId) {
        Log.d(TAG, "initialize " + senderId);
    }

    public static void setNotificationIconName(Context context, String iconName) {
        Log.d(TAG, "setNotificationIconName " + iconName);
    }

    public static void enableService(Context context, boolean enable) {
        Log.d(TAG, "enableService " + enable);
    }

    public static void setRegistrationIdEventListener(RegistrationIdEventListener listener) {
        registrationIdListener = listener;
    }

    /**
     * The push service hands the app its registration id.
     */
    public static void receiveRegistrationId(String registrationId) {
        Log.d(TAG, "receiveRegistrationId " + registrationId);
        if (registrationIdListener != null) {
            registrationIdListener.onReceiveRegistrationId(registrationId);
        }
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume " + activity.getLocalClassName());
    }

    public static void setTargetingData(Context context, String key, boolean value) {
        Log.d(TAG, "setTargetingData " + key + "=" + value);
    }

    public static void setNormalClientPushEvent(Context context, long second, String msg, int eventId, boolean alwaysIsShown) {
        Log.d(TAG, "setNormalClientPushEvent " + eventId + " in " + second + "s: " + msg);
        clientPushes.put(eventId, new ClientPush(second, msg));
    }

    public static void cancelClientPushEvent(Context context, int eventId) {
        Log.d(TAG, "cancelClientPushEvent " + eventId);
        clientPushes.remove(eventId);
    }

    /**
     * The live-ops server offers a popup in that space, whose tap opens deepLink.
     */
    public static void setPopupResource(String spaceKey, String deepLink) {
        popupDeepLinks.put(spaceKey, deepLink);
    }

    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        Log.d(TAG, "requestPopupResource");
        listener.onReceiveResource(!popupDeepLinks.isEmpty());
    }

    public static void showPopUp(Activity activity, String spaceKey, LiveOpsDeepLinkEventListener listener) {
        Log.d(TAG, "showPopUp " + spaceKey);
        if (popupDeepLinks.containsKey(spaceKey)) {
            shownPopupDeepLink = popupDeepLinks.get(spaceKey);
            shownPopupListener = listener;
        }
    }

    /**
     * The player taps the popup shown, if any.
     */
    public static void tapPopup() {
        if (shownPopupListener != null) {
            shownPopupListener.onReceiveDeeplinkData(shownPopupDeepLink);
        }
    }

    public static void destroyAllPopups() {
        Log.d(TAG, "destroyAllPopups");
        shownPopupListener = null;
        shownPopupDeepLink = null;
    }
}

/*
 * Robolectric shadows that replace the native methods of the JNI bridge classes. Each replacement
 * turns its call into a line "Class.method arguments" and appends it through reach to the static
 * messages list, so tests can check what the Java side sent toward native code. The image picker
 * shadow also keeps the bytes it received in image. Both fields are static and nothing here clears
 * them.
 */
package kr.co.briredex.ilh.kakao;

import gamecenter.jni.GooglePlusJNI;
import gamecenter.jni.IapJNI;
import gamecenter.jni.IgawJNI;
import gamecenter.jni.ImagePickerJNI;
import gamecenter.jni.KakaoJNI;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import util.c2dm.PushJNI;

/**
 * The native game's side of the bridges, under Robolectric: each shadow records the message that
 * reaches a native method, as "Class.method argument".
 */
public class NativeGame {
    /**
     * Lines are kept in call order; StartGame prints them from a running index, so only new
     * entries are printed each time.
     */
    public static final List<String> messages = new ArrayList<String>();
    /**
     * Holds the array passed to the last nativeOnComplete itself, not a copy.
     */
    public static byte[] image;

    static void reach(String message) {
        messages.add(message);
    }

    @Implements(KakaoJNI.class)
    public static class Kakao {
        @Implementation
        protected static void nativeComplete(String status) {
            reach("KakaoJNI.nativeComplete " + status);
        }
    }

    @Implements(GooglePlusJNI.class)
    public static class GooglePlus {
        @Implementation
        protected static void nativeComplete(String message) {
            reach("GooglePlusJNI.nativeComplete " + message);
        }
    }

    @Implements(IapJNI.class)
    public static class Iap {
        @Implementation
        protected static void nativePurchaseSuccess(String message) {
            reach("IapJNI.nativePurchaseSuccess " + message);
        }

        @Implementation
        protected static void nativePurchaseFail(String message, String error) {
            reach("IapJNI.nativePurchaseFail " + message + " " + error);
        }

        @Implementation
        protected static void nativeConsumeSuccess(String message) {
            reach("IapJNI.nativeConsumeSuccess " + message);
        }

        @Implementation
        protected static void nativeConsumeFail(String message, String error) {
            reach("IapJNI.nativeConsumeFail " + message + " " + error);
        }
    }

    @Implements(IgawJNI.class)
    public static class Igaw {
        @Implementation
        protected static void nativeLivsOpsDeepLink(String data) {
            reach("IgawJNI.nativeLivsOpsDeepLink " + data);
        }
    }

    @Implements(ImagePickerJNI.class)
    public static class ImagePicker {
        /**
         * The recorded size is the caller's size argument, not data.length.
         */
        @Implementation
        protected static void nativeOnComplete(byte[] data, int size) {
            image = data;
            reach("ImagePickerJNI.nativeOnComplete " + size + " bytes");
        }

        /**
         * A failure records no argument and leaves image as it was.
         */
        @Implementation
        protected static void nativeOnFail() {
            reach("ImagePickerJNI.nativeOnFail");
        }
    }

    @Implements(PushJNI.class)
    public static class Push {
        @Implementation
        protected static void nativePushData(String json) {
            reach("PushJNI.nativePushData " + json);
        }
    }
}

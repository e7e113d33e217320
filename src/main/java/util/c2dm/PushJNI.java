package util.c2dm;

import org.json.JSONObject;

/**
 * Hands a server push that arrives while the game runs on to the native game.
 */
public class PushJNI {

    public static void pushData(JSONObject data) {
        nativePushData(data.toString());
    }

    /**
     * Implemented in native code; receives the push's JSON text.
     */
    public static native void nativePushData(String json);
}

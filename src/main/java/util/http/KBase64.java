package util.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class KBase64 {

    /**
     * Base64 of the text's UTF-8 bytes on one line, as the photo upload sends it.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

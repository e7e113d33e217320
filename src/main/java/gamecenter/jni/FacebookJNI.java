/*
 * Exposes the same static entry points as the other JNI bridges for Facebook login and game
 * requests, but every method body is empty, so calls do nothing.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class FacebookJNI {

    public static void Init(Activity activity, Handler handler){}

    public static void onActivityResult(int requestCode,int resultCode, Intent data){}

    public static void loginFacebook(){}

    public static void logOutFacebook(){}

    public static void checkFacebookLogin(){}

    public static void gameRequestDialog(){}
}

/*
 * Starts the game through GameTest with nobody signed in, then checks that a Kakao login check
 * answers the native game with isLogin false.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamecenter.jni.KakaoJNI;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;

public class AppActivityTest extends GameTest {

    @Test
    public void startsTheGameWithItsBridgesSetUp() {
        assertTrue(AppActivity.FLAG);

        KakaoJNI.checkKakaoLogin();
        // Runs work queued on the main looper, so any reply posted there is recorded before
        // lastMessage reads it.
        idle();

        assertEquals("KakaoJNI.nativeComplete {\"status\":1,\"data\":{\"type\":4,\"isLogin\":false}}", lastMessage());
    }
}

package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.auth.StandInAccount;

import gamecenter.jni.KakaoJNI;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;

public class AppActivityTest extends GameTest {

    @Test
    public void startsTheGameWithItsBridgesSetUp() {
        StandInAccount.set(null, null, false, false);
        assertTrue(AppActivity.FLAG);

        KakaoJNI.checkKakaoLogin();
        idle();

        assertEquals("KakaoJNI.nativeComplete {\"status\":1,\"data\":{\"type\":4,\"isLogin\":false}}", lastMessage());
    }
}

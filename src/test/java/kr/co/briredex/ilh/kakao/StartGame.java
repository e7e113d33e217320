package kr.co.briredex.ilh.kakao;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.igaworks.liveops.IgawLiveOps;

import gamecenter.jni.GooglePlusJNI;
import gamecenter.jni.IapJNI;
import gamecenter.jni.IgawJNI;
import gamecenter.jni.KakaoJNI;

import org.junit.Test;

/**
 * The README's example: starts AppActivity under Robolectric, then does the native game's part,
 * calling a few bridges as the game's C++ code does, and prints each message that reaches a native
 * method. Run it with: mvn -q test -Dtest=StartGame
 */
public class StartGame extends GameTest {
    private int printed = 0;
    private BillingServiceStandIn billing;

    @Override
    protected void beforeStart() {
        billing = bindBillingStandIn();
    }

    private void printNewMessages() {
        idle();
        for (; printed < NativeGame.messages.size(); printed++) {
            System.out.println("native <- " + NativeGame.messages.get(printed));
        }
    }

    @Test
    public void playsTheNativeGamesPart() throws Exception {
        System.out.println("AppActivity started: " + activity.getLocalClassName());

        KakaoJNI.checkKakaoLogin();
        printNewMessages();

        // The Play games stand-in's player signs in.
        GoogleApiClient.setSignedInPlayer("player-1");
        GooglePlusJNI.signInWithGplus();
        GooglePlusJNI.checkGoogleLogin();
        printNewMessages();

        // The player buys gems; the stand-in's buy screen answers unpaid.
        buy(billing, "gem_10");
        IapJNI.consume("GPA.0000");
        printNewMessages();

        // The live-ops stand-in offers a popup, and the player taps it.
        IgawLiveOps.setPopupResource("popupspace", "ilh://event/7");
        IgawJNI.showPopup();
        IgawLiveOps.tapPopup();
        printNewMessages();
    }
}

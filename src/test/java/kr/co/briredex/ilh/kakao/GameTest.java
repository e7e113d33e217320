package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.auth.StandInAccount;

import gamecenter.jni.IapJNI;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher does, with nobody signed in to the stand-in services; the native
 * game's messages start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> game;
    protected AppActivity activity;

    @Before
    public void startGame() {
        NativeGame.messages.clear();
        GoogleApiClient.setSignedInPlayer(null);
        StandInAccount.set(null, null, false, false);
        forgetFileProviderRoots();
        beforeStart();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
        idle();
    }

    /**
     * FileProvider keeps the roots it found first for the whole process, but each test has its
     * own files dirs.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What the host holds ready before the game starts.
     */
    protected void beforeStart() {
    }

    /**
     * The host binds the billing stand-in, as an installed Play Store would be bound.
     */
    protected static BillingServiceStandIn bindBillingStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    /**
     * Buys sku once the owned purchases are read; the buy screen's answer goes back to the activity.
     */
    protected void buy(BillingServiceStandIn billing, String sku) throws Exception {
        idleUntil(() -> logged("IapJNI", "Query inventory finished."));
        IapJNI.purchase(sku);
        idle();
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, billing.getBuyResult());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until work on other threads that posts back to it is done.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    protected static String lastMessage() {
        return NativeGame.messages.isEmpty() ? null : NativeGame.messages.get(NativeGame.messages.size() - 1);
    }
}

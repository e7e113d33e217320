/*
 * Exercises in-app billing through IapJNI and IabHelper against the billing service bound in
 * beforeStart. Failures reach native code as nativePurchaseFail or nativeConsumeFail, each
 * followed by a purchase JSON (NO_PURCHASE when there is none) and the IabResult text. The service
 * already owns one purchase whose signature fails verification. The inventory query at start, and
 * a purchase paid with that signature, must therefore leave the owned list empty. The last test
 * drives IabHelper directly: setup comes before buying, only one async operation runs at a time,
 * and only the launching request code is accepted.
 */
package kr.co.briredex.ilh.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;

import gamecenter.jni.IapJNI;

import org.json.JSONObject;
import org.junit.Test;

import util.iap.IabHelper;
import util.iap.IabResult;
import util.iap.Inventory;

public class IapJNITest extends GameTest {
    private static final String NO_PURCHASE = "{\"pid\":\"0\",\"orderId\":\"0\",\"data\":\"0\",\"sign\":\"0\"}";
    // A signature the store never made with the key IapJNI holds
    private static final String FORGED_SIGNATURE = Base64.encodeToString(new byte[256], Base64.NO_WRAP);

    private BillingServiceStandIn billing;

    @Override
    protected void beforeStart() {
        // Bound before the game starts so that the inventory query run at start-up already sees
        // owned_gem.
        billing = bindBillingStandIn();
        billing.addOwnedPurchase("owned_gem", FORGED_SIGNATURE);
    }

    @Test
    public void initLoadsOnlyPurchasesThatVerify() throws Exception {
        // Waits for the asynchronous start-up query; owned_gem is dropped because its signature
        // fails, leaving an empty value array.
        idleUntil(() -> logged("IapJNI", "Query inventory finished."));

        assertTrue(logged("IapJNI", "Query inventory was successful."));
        assertEquals("{\"value\":[]}", IapJNI.getOwnList());
    }

    @Test
    public void cancelledPurchaseFails() throws Exception {
        // With no payment queued, the flow ends as a user cancel, reported with response 1 and no
        // purchase.
        buy(billing, "gem_10");

        assertTrue(lastMessage(), lastMessage().startsWith("IapJNI.nativePurchaseFail " + NO_PURCHASE + " IabResult:"));
        assertTrue(lastMessage().endsWith("(response: 1)"));
    }

    @Test
    public void paidPurchaseThatDoesNotVerifyFailsAndIsNotOwned() throws Exception {
        billing.payNextPurchase(FORGED_SIGNATURE);

        buy(billing, "gem_10");

        String prefix = "IapJNI.nativePurchaseFail ";
        assertTrue(lastMessage(), lastMessage().startsWith(prefix));
        // The purchase JSON sits between the prefix and the IabResult text; the +1 keeps its
        // closing brace.
        JSONObject purchase = new JSONObject(lastMessage().substring(prefix.length(), lastMessage().indexOf("} IabResult") + 1));
        assertEquals("gem_10", purchase.getString("pid"));
        assertTrue(lastMessage().contains("Signature verification failed"));
        assertEquals("{\"value\":[]}", IapJNI.getOwnList());
    }

    @Test
    public void consumeOfAnUnknownOrderFails() {
        // An order id that was never bought is not owned, so consume answers with NO_PURCHASE and
        // the error text.
        IapJNI.consume("GPA.0000");
        idle();

        assertEquals("IapJNI.nativeConsumeFail " + NO_PURCHASE + " Error consuming gas. OrderId GPA.0000 is not exist.", lastMessage());
    }

    @Test
    public void helperBuysOnlyOnceSetUpRunsOneOperationAtATimeAndTakesOnlyItsOwnResult() throws Exception {
        final IabResult[] setup = new IabResult[1];
        IabHelper helper = new IabHelper(activity, "key");
        // Before startSetup the helper refuses to buy and reports the failure synchronously.
        helper.launchPurchaseFlow(activity, "gem_10", 7, (result, purchase) -> setup[0] = result, "");
        assertTrue(setup[0].isFailure());
        helper.startSetup(result -> setup[0] = result);
        idle();
        assertTrue(setup[0].isSuccess());

        // This purchase stays in progress, so a second async operation throws until its result is
        // handled.
        helper.launchPurchaseFlow(activity, "gem_10", 7, (result, purchase) -> { }, "");
        assertThrows(IabHelper.IabAsyncInProgressException.class,
                () -> helper.queryInventoryAsync((IabResult result, Inventory inventory) -> { }));
        // Only request code 7, which launched the flow, is taken; code 8 is refused, and IapJNI's
        // own handler declines code 7 as well.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, billing.getBuyResult()));
        assertFalse(IapJNI.handleActivityResult(7, Activity.RESULT_OK, billing.getBuyResult()));

        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, billing.getBuyResult()));
        // Once the result has been handled the helper is free again, so this query does not throw.
        helper.queryInventoryAsync((result, inventory) -> { });
    }
}

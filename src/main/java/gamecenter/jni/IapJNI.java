/*
 * Runs in-app billing through IabHelper and reports each outcome to native game code as purchase
 * JSON. init creates the helper and starts its asynchronous setup; a successful setup triggers an
 * inventory query that fills mPurchases with purchases already owned. purchase and consume post to
 * the stored Handler and launch asynchronous flows, whose listeners update mPurchases and call the
 * native success or failure methods. getOwnList serializes that same list. handleActivityResult
 * passes the host's activity results to the helper, and onDestroy disposes the helper and sets it
 * to null, after which the listeners ignore late callbacks.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.iap.IabHelper;
import util.iap.IabResult;
import util.iap.Inventory;
import util.iap.Purchase;

public class IapJNI {

    // Debug tag, for logging
    static final String TAG = "IapJNI";
    // The request code used to launch the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    private static IabHelper mHelper;
    /**
     * Purchases known to be owned: replaced by each successful inventory query, grown by each
     * successful purchase, and shrunk by one entry per successful consume. consume can only find
     * purchases held in this list.
     */
    private static List<Purchase> mPurchases = new LinkedList<Purchase>();

    private static Activity mainActivity;
    private static Handler mainHandler;

    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On a failed query the previous list is kept; after a failed first query, consume and
        // getOwnList see only purchases made since the class loaded.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            mPurchases.clear();
            mPurchases = inventory.getAllPurchases();
            Log.d(TAG, "Inventory purchase is " + mPurchases.size());
        }
    };

    // Callback for when a purchase is finished
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            // If purchase is null here, purchase2Json fills every field with "0", so native code
            // still gets a well-formed object along with the result text.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                nativePurchaseFail(purchase2Json(purchase).toString(), result.toString());
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Adding the purchase here lets a later consume find it by order id without a new
            // inventory query.
            mPurchases.add(purchase);
            nativePurchaseSuccess(purchase2Json(purchase).toString());
        }
    };

    // Called when consumption is complete
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                // successfully consumed, so drop the first owned purchase with the same sku
                Log.d(TAG, "Consumption successful. Provisioning.");

                // Removes only the first entry whose SKU matches the consumed purchase: if the
                // list held two "gem" entries, one "gem" entry remains afterwards.
                for(int i=0; i<mPurchases.size(); i++){
                    Purchase pur = mPurchases.get(i);

                    if(pur.getSku().equals(purchase.getSku())){
                        mPurchases.remove(pur);
                        // Breaking right after the remove stops the index loop from walking over a
                        // shifted list.
                        break;
                    }
                }

                nativeConsumeSuccess(purchase2Json(purchase).toString());
            } else {
                complain("Error while consuming: " + result);
                // After a failed consume the purchase stays in mPurchases, so consume can be
                // retried with the same order id.
                nativeConsumeFail(purchase2Json(purchase).toString(),result.toString());
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Must run before purchase or consume, because both use mainHandler and mHelper.
     */
    public static void init(Activity activity, Handler handler) {
        mainHandler = handler;
        mainActivity = activity;

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgbKuB3MvPE+uJDwPj8UZHiH7oUPuWKnRHDhbJPCxvfJ4diJP7XtWvayi8bOgVLiyxfCsZHgqC+gFhuo7S470oVdUacmuJckuorM8PDokY2KutkLK/M/T7jEInUZ8XqjnBZdWze/lIqX/xutfsiwvxF2UCFBkf5qHvtzhqikl5yZxMMWeHlDkMWSIHJkSX5MDVuI3mbpINYTExw/Q2PBdKIJbLNxNFlzUnzYUQh6joCAM72aHfoDVvw97athDUhzyhhfaUQD6i9RNRaBH1kvugCVCftESBdqbtJAoqtJ+WfNU/mt0Ix3Vzq3Ac4slplPlf8VtWFCDxeKSHCafyIK4TwIDAQAB";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Starting setup.");

        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup only logs; no inventory query runs and mPurchases keeps its
                // current contents.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // If another helper operation is running, the query is skipped with a log entry
                // and is not retried.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Returns true only when the helper exists and accepts the result, so the caller can skip its
     * own handling; after onDestroy it always returns false.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }

        return false;
    }

    public static void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            // Setting mHelper to null afterwards is what the listeners' null checks rely on to
            // ignore callbacks that arrive late.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    public static void purchase(final String pid) {
        mainHandler.post(new Runnable() {
            public void run() {
                // launch the purchase UI flow.
                // We will be notified of completion via mPurchaseFinishedListener
                String payload = "";
                try {
                    // An empty payload is sent. If another helper operation is running, the
                    // request is dropped with only a log entry and no native callback.
                    String sku = pid;
                    mHelper.launchPurchaseFlow(mainActivity, sku, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }
            }
        });
    }

    public static void consume(final String orderId) {
        mainHandler.post(new Runnable() {
            public void run() {
                // find the owned purchase with the given order id
                Purchase purchase = null;
                // Picks the first owned purchase whose order id equals orderId; purchases missing
                // from mPurchases cannot be consumed here.
                for(int i=0; i<mPurchases.size(); i++){
                    Purchase pur = mPurchases.get(i);

                    if(pur.getOrderId().equals(orderId)){
                        purchase = pur;
                        break;
                    }
                }

                if(purchase == null){
                    complain("Error consuming gas. OrderId " + orderId +" is not exist.");
                    // No match calls nativeConsumeFail with the all-"0" JSON from
                    // purchase2Json(null) plus the error text; mPurchases is left unchanged.
                    nativeConsumeFail(purchase2Json(purchase).toString(), "Error consuming gas. OrderId " + orderId +" is not exist.");
                }else {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // A consume rejected because another operation is running gets only a log
                        // entry, so native code receives neither success nor failure.
                        complain("Error consuming gas. Another async operation in progress.");
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns {"value":[...]} with one purchase2Json object per
     * owned purchase, in list order; an empty list gives {"value":[]}.
     */
    public static String getOwnList() {
        JSONObject root = new JSONObject();
        JSONArray arr = new JSONArray();

        try {
            for(int i=0; i<mPurchases.size(); i++){
                Purchase p = mPurchases.get(i);
                JSONObject data = purchase2Json(p);

                arr.put(data);
            }

            root.put("value", arr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error parsing data " + e.toString());
        }

        return root.toString();
    }

    /***********************************************************************************
     * Helpers
     **********************************************************************************/
    private static void complain(String message) {
        // Only logs; every native callback is made by the callers.
        Log.e(TAG, "Error: " + message);
    }

    /**
     * Native callbacks: each message argument is a purchase2Json string, and each error argument
     * is the IabResult text or a fixed message.
     */
    public static native void nativePurchaseSuccess(final String message);
    public static native void nativePurchaseFail(final String message, final String error);
    public static native void nativePurchaseCanceled(final String message);

    public static native void nativeConsumeSuccess(final String message);
    public static native void nativeConsumeFail(final String message, final String error);

    private static JSONObject purchase2Json(Purchase p){
        JSONObject data = new JSONObject();
        try {
            // A null purchase gives "0" in all four fields, so failure callbacks carry the same
            // keys as successful ones.
            if(p != null) {
                data.put("pid", p.getSku());
                data.put("orderId", p.getOrderId());
                data.put("data", p.getSignature());
                data.put("sign", p.getOriginalJson());
            }else{
                data.put("pid", "0");
                data.put("orderId","0");
                data.put("data", "0");
                data.put("sign","0");
            }

            return data;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

}

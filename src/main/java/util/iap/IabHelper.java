/*
 * Wraps the Play Store's in-app billing service for one-time items. startSetup binds the service,
 * and the other calls go through the IInAppBillingService it yields. A single mAsyncOperation
 * slot, guarded by the synchronized flagStartAsync and flagEndAsync, lets one operation run at a
 * time. Query and consume run on worker threads and post their listener calls back through a
 * main-looper Handler. The purchase flow ends instead in handleActivityResult. A dispose requested
 * while an operation is running waits until flagEndAsync frees the slot.
 */
package util.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Speaks to the Play Store's billing service (version 3) for IapJNI. Only one asynchronous
 * operation (inventory query, purchase flow, consumption) runs at a time; starting another
 * meanwhile throws IabAsyncInProgressException. Every purchase, owned or new, counts only when its
 * signature verifies against the app's public key.
 */
public class IabHelper {
    static final String TAG = "IabHelper";

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // The helper's own result codes, beside the billing service's response codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post listener calls here, so the listeners of queryInventoryAsync and
     * consumeAsync run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    /**
     * This is set when the service connects and cleared on disconnect and on dispose. While it is
     * null, launchPurchaseFlow reports billing as unavailable.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    // The operation running now, or null
    private String mAsyncOperation;
    /**
     * disposeWhenFinished sets this while an operation is running, and flagEndAsync then calls
     * dispose.
     */
    private boolean mDisposeAfterAsync = false;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * This is non-null only from a started buy screen until its result is handled. Together with
     * mRequestCode it tells handleActivityResult which result belongs to the flow.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper binds and unbinds the service
        // through one long-lived context and holds no activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service; the listener hears whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Binding the billing service.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // If asInterface gives null, the response stays RESULT_BILLING_UNAVAILABLE and
                // setup reports failure.
                int response = IInAppBillingService.RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any response other than RESULT_OK, including IABHELPER_REMOTE_EXCEPTION, gives
                // the failure message.
                listener.onIabSetupFinished(new IabResult(response, response == IInAppBillingService.RESULT_OK
                        ? "Setup successful." : "In-app billing is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind fails, the connection is dropped so that dispose skips unbindService. The
        // listener is then called at once, on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "The billing service is not on this device."));
        }
    }

    /**
     * Reads the owned purchases off the main thread; the listener runs on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // If another operation is running, this throws before any thread starts, and the running
        // operation keeps its slot.
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    // Remote and JSON failures are turned into results, so the listener still
                    // hears back and the slot is still freed.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while reading the owned purchases.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from the billing service.");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The slot is freed on the main thread before the listener runs. The
                        // listener can therefore start the next operation, such as a consume,
                        // without hitting IabAsyncInProgressException.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's buy screen; its result, handed to handleActivityResult, ends the flow.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // This check comes before the slot is taken, so a helper that is not set up fails without
        // blocking later operations.
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not set up."), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        logDebug("Buying " + sku + ".");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(IInAppBillingService.RESPONSE_CODE);
            if (response != IInAppBillingService.RESULT_OK) {
                failPurchaseFlow(listener, new IabResult(response, "Unable to buy " + sku + "."));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(IInAppBillingService.BUY_INTENT);
            // The request code and listener are stored only once the buy intent is valid, so
            // handleActivityResult ignores every result until a buy screen is launched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The slot stays taken after this returns. Only handleActivityResult or
            // failPurchaseFlow frees it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            failPurchaseFlow(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the buy screen."));
        } catch (RemoteException e) {
            failPurchaseFlow(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase."));
        }
    }

    private void failPurchaseFlow(OnIabPurchaseFinishedListener listener, IabResult result) {
        // The listener is cleared before the slot is freed, so a later activity result with the
        // same code is not taken as this flow's.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow with the buy screen's result. False for any result that is not the
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with a flow waiting on request code 10001, a result with code 10002 returns
        // false and the flow keeps waiting. Any result arriving while no flow waits also returns
        // false.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The flow is ended before its outcome is examined, so on every path below the slot is
        // already free and the listener already cleared.
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IInAppBillingService.RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown result of the buy screen: " + resultCode + "."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra defaults to RESULT_OK, so only an explicit non-OK code
        // fails at this point.
        int response = data.getIntExtra(IInAppBillingService.RESPONSE_CODE, IInAppBillingService.RESULT_OK);
        if (response != IInAppBillingService.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "The purchase did not go through."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(IInAppBillingService.INAPP_DATA_SIGNATURE);
        Purchase purchase;
        try {
            // Malformed JSON, or a NullPointerException from absent data, ends the flow with
            // IABHELPER_BAD_RESPONSE.
            purchase = new Purchase(purchaseData, signature);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from the buy screen."), null);
            return true;
        }
        // A purchase that fails verification still reaches the listener, but with
        // IABHELPER_VERIFICATION_FAILED. The result, not a non-null purchase, tells the caller
        // whether the purchase verified.
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for " + purchase.getSku() + "."), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(IInAppBillingService.RESULT_OK, "Purchase successful."), purchase);
        return true;
    }

    /**
     * Consumes the purchase off the main thread; the listener runs on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // This needs a bound service, so consume only after setup has succeeded.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == IInAppBillingService.RESULT_OK
                            ? "Consumed " + purchase.getSku() + "." : "Could not consume " + purchase.getSku() + ".");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the service now, or once the running operation has ended.
     */
    public synchronized void disposeWhenFinished() {
        // While an operation is running, unbinding is deferred: the flag makes flagEndAsync call
        // dispose once the slot is freed.
        if (mAsyncOperation != null) {
            logDebug("Disposing after " + mAsyncOperation + " ends.");
            mDisposeAfterAsync = true;
            return;
        }
        dispose();
    }

    private synchronized void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) {
            // unbindService runs only after a successful bind, because a failed bind leaves
            // mServiceConn null. A second dispose therefore skips it.
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Once the listener is dropped, any later activity result makes handleActivityResult
        // return false.
        mPurchaseListener = null;
        mDisposeAfterAsync = false;
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continuationToken = null;
        // Pages through getPurchases: each response's continuation token asks for the next page,
        // and an empty or missing token ends the loop. Example: tokens "t1" and then null mean two
        // calls.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt(IInAppBillingService.RESPONSE_CODE);
            if (response != IInAppBillingService.RESULT_OK) {
                return new IabResult(response, "Could not read the owned purchases.");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // The two lists are read in step, so entry i of the data list pairs with entry i
                // of the signature list. A purchase that fails verification is logged and left
                // out, and the query does not fail.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Signature verification failed, not owned: " + purchaseDataList.get(i));
                }
            }
            continuationToken = owned.getString(IInAppBillingService.INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        // If every purchase fails verification, the query still succeeds, with an empty inventory.
        return new IabResult(IInAppBillingService.RESULT_OK, "Owned purchases read.");
    }

    /**
     * True when signature is the SHA1withRSA signature of purchaseData under the app's key.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // A null or empty data or signature fails at once, before the key is touched.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call. A bad Base64 key throws
            // IllegalArgumentException and a bad key spec throws a GeneralSecurityException, and
            // the catch below treats both as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // The signature is Base64 text as well, and its decode errors fall into the same
            // catch.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * This is synchronized, like flagEndAsync and dispose, so checking and setting mAsyncOperation
     * is atomic between the caller's thread and the main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Cannot start " + operation + " while " + mAsyncOperation + " runs.");
        }
        mAsyncOperation = operation;
        logDebug("Operation started: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Operation ended: " + mAsyncOperation);
        mAsyncOperation = null;
        // This runs the dispose that disposeWhenFinished deferred, inside the same lock.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}

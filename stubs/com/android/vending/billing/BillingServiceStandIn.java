/*
 * Stand-in for the Play Store's billing service (billing: not rebuilt). It supports in-app items,
 * owns nothing, and its buy screen comes back unpaid, cancelled by the user. Only a test's own call
 * gives it an owned purchase (addOwnedPurchase) or a paid answer (payNextPurchase). The host binds
 * it, as an installed Play Store would be bound.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    private final Context context;
    // purchase token -> {sku, purchase JSON, signature}
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String paidSignature;
    private Intent buyResult;
    private int orders = 0;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /**
     * The account owns sku; the store signed the purchase with signature.
     */
    public void addOwnedPurchase(String sku, String signature) {
        String[] purchase = newPurchase(sku, "");
        owned.put(purchase[0], new String[]{sku, purchase[1], signature});
    }

    /**
     * The next purchase is paid, and the store signs it with signature.
     */
    public void payNextPurchase(String signature) {
        paidSignature = signature;
    }

    /**
     * What the buy screen of the last buy intent hands back, with RESULT_OK.
     */
    public Intent getBuyResult() {
        return buyResult;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                bundle.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        if (paidSignature == null) {
            buyResult = new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        } else {
            String[] purchase = newPurchase(sku, developerPayload);
            owned.put(purchase[0], new String[]{sku, purchase[1], paidSignature});
            buyResult = new Intent().putExtra(RESPONSE_CODE, RESULT_OK)
                    .putExtra(INAPP_PURCHASE_DATA, purchase[1])
                    .putExtra(INAPP_DATA_SIGNATURE, paidSignature);
            paidSignature = null;
        }
        Intent buyScreen = new Intent(ACTION_BUY).putExtra("sku", sku);
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * {purchase token, purchase JSON} of a new order for sku.
     */
    private String[] newPurchase(String sku, String developerPayload) {
        orders++;
        String token = "token." + context.getPackageName() + "." + orders;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + orders)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token);
            return new String[]{token, json.toString()};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

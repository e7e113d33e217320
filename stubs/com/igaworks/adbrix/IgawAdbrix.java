/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served): each call only logs what it
 * got.
 */
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {
    private static final String TAG = "IgawAdbrix";

    public static void firstTimeExperience(String actionName) {
        Log.d(TAG, "firstTimeExperience " + actionName);
    }

    public static void retention(String actionName) {
        Log.d(TAG, "retention " + actionName);
    }

    public static void purchase(Context context, String orderId, IgawCommerceProductModel product, IgawCommerce.IgawPaymentMethod paymentMethod) {
        Log.d(TAG, "purchase " + orderId + " " + product + " " + paymentMethod);
    }
}

package com.bravotec.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy client of the store's in-app billing service. The service's binding (IInAppBillingService)
 * is not to be had here, so setup reports billing unavailable through its listener, and every other
 * operation reports the same failure: no inventory, no price, no purchase is ever made.
 */
public class IabHelper {
    private static final String TAG = IabHelper.class.toString();

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    protected Context mContext;
    protected String mSignatureBase64;
    protected boolean mDebugLog = false;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup: billing service unavailable.");
        listener.onIabSetupFinished(unavailable());
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        logDebug("Querying inventory: billing service unavailable.");
        listener.onQueryInventoryFinished(unavailable(), null);
    }

    /** The store's price of the SKU, or null as the store cannot be asked. */
    public String getPricesDev(String packageName, String sku) {
        logDebug("Price of " + sku + " unknown: billing service unavailable.");
        return null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase of " + sku + " not launched: billing service unavailable.");
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    /** No purchase flow is ever started, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase p : purchases)
            results.add(unavailable());
        listener.onConsumeMultiFinished(purchases, results);
    }
}

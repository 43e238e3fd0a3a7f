package com.bravotec.iap;

import android.app.Activity;
import android.content.Context;

/**
 * In-app purchases through the store's billing client: init with the SKUs, start to connect and
 * look up what is owned and what it costs, launchPurchase to buy, stop to disconnect.
 */
public interface IAPHandler {
    void init(Context context, String[] skus);

    void start();

    void stop();

    void launchPurchase(Activity activity, String sku);

    /** The store's formatted price of the SKU, or null while it is not known. */
    String getPrice(String sku);
}

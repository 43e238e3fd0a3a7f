package com.bravotec.iap.util;

/**
 * A purchase the store reports through IabHelper: the SKU bought and the developer payload sent with it.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}

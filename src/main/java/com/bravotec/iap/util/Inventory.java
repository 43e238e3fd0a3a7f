/*
 * Keeps owned purchases in a map keyed by SKU; getPurchase returns null for an SKU not held, and
 * debug logs each entry's payload.
 */
package com.bravotec.iap.util;

import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases owned, by SKU, as an inventory query through IabHelper reports them.
 */
public class Inventory {
    private static final String TAG = Inventory.class.toString();

    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Copies the values, so callers can change the list without touching the map; order is not
        // fixed.
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public void debug() {
        for (Map.Entry<String, Purchase> e : mPurchaseMap.entrySet())
            Log.d(TAG, "Owned: " + e.getKey() + " payload=" + e.getValue().getDeveloperPayload());
    }
}

/*
 * Connects the in-app billing helper to the activity's model and UI: it queries what the user
 * owns, turns on pro mode and other purchased items, and fetches prices. Every listener defined
 * here reaches billing, settings and the model only through the activity passed to the
 * constructor. Both inventory listeners share one retry counter, so failed queries are retried at
 * most twice in total before the user sees an error. Prices are loaded on a low-priority
 * background thread, so the price getters return null until that thread has stored a value.
 */
package com.bravotec.iap.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravotec.paplib.R;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PapIAPHelper {
    /**
     * Class.toString() yields "class " plus the fully qualified name, so log lines carry that
     * prefix.
     */
    public static final String TAG = PapIAPHelper.class.toString();

    static final String SKU_PRO = "pro";

    protected PapActivity activity;

    /**
     * Handles the result of an inventory query: on failure it retries or reports, and on success
     * it applies ownership to the model and starts fetching prices.
     */
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // The activity returns null here once billing is no longer available, so the result is
            // dropped instead of being used.
            if (activity.getIabHelper() == null)
                return;

            if (result.isFailure()) {
                // The counter starts at 0, so the first failure retries (count becomes 1), the
                // second failure retries again (count becomes 2), and the third failure shows the
                // error.
                if (queryInventoryAttempts <= 1) {
                    Log.d(TAG, "Query failed possibly because lack of internet connection. Retrying querying inventory.");
                    List<String> otherSkuList = new ArrayList<String>();

                    for (String sku : activity.getApp().getSKUs()) {
                        otherSkuList.add(sku);
                    }

                    queryInventoryAttempts++;
                    activity.getIabHelper().queryInventoryAsync(false, otherSkuList, mGotInventoryListener);
                } else {
                    activity.complain(activity.getString(R.string.main_iap_inventory_query_fail) + result);
                }
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            Purchase proPurchase = inventory.getPurchase(SKU_PRO);

            if (Log.hasDebug())
                inventory.debug();

            // Pro mode is granted only when a pro purchase exists and passes the payload check;
            // otherwise it is explicitly turned off.
            boolean ispro = proPurchase != null && verifyDeveloperPayload(proPurchase);
            Log.d(TAG, "User is " + (ispro ? "PRO" : "NOT PRO"));
            activity.getModel().enableProAppMode(ispro);

            // Enables each other owned SKU in the model. Pro is skipped because it was handled
            // above.
            for (Map.Entry<String, Purchase> p : inventory.mPurchaseMap.entrySet()) {
                String identifier = p.getKey();

                if (identifier.equals(SKU_PRO))
                    continue;

                if (verifyDeveloperPayload(p.getValue())) {
                    activity.getModel().enableIAP(identifier);
                }
            }

            // collect the non-pro SKUs whose prices are fetched below
            final List<String> nonProSkulist = new ArrayList<String>();

            for (String sku : activity.getApp().getSKUs()) {
                if (!SKU_PRO.equals(sku))
                    nonProSkulist.add(sku);
            }
            // Pro users only need prices for the other SKUs. For example, with SKUs {"pro"} and a
            // pro user, the list is empty, so no price thread is started.
            boolean hasInApp = nonProSkulist.size() >= 1;

            // get prices
            if (!ispro || hasInApp) {
                // The anonymous thread can only capture a final local, so the flag is copied.
                final boolean isPro = ispro;
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        if (!isPro) {
                            proPrice = activity.getIabHelper().getPricesDev(activity.getPackageName(), SKU_PRO);
                            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> PRO PRICE: " + proPrice);
                        }

                        for (String sku : nonProSkulist) {
                            String price = activity.getIabHelper().getPricesDev(activity.getPackageName(), sku);
                            nonProPrices.put(sku, price);
                            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + sku + " PRICE: " + price);
                        }
                    }
                };
                // The thread writes proPrice and nonProPrices without blocking the callback;
                // readers see null until each value is stored.
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }

            // Reports the session type using the app mode as it stands after the model updates
            // above.
            activity.sendGoogleAnalyticsEvent("Session", "Type", activity.getSettings().appMode);
        }
    };

    /**
     * Runs the same upgrade path as a real pro purchase, scheduled on the UI thread through the
     * activity, with millis passed on to it.
     */
    public void debugUpgradeToPro(long millis) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeToPro();
            }
        }, millis);
    }

    /**
     * Builds a listener that applies ownership like the main one and then consumes every purchase
     * in the inventory through the given helper. Unlike the main listener, it fetches the pro
     * price directly on the callback thread and fetches no other prices.
     */
    public IabHelper.QueryInventoryFinishedListener getConsumeInventoryListener(final IabHelper mHelper) {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                if (activity.getIabHelper() == null)
                    return;

                if (result.isFailure()) {
                    if (queryInventoryAttempts <= 1) {
                        Log.d(TAG, "Query failed possibly because lack of internet connection. Retrying querying inventory.");
                        List<String> otherSkuList = new ArrayList<String>();

                        for (String sku : activity.getApp().getSKUs()) {
                            otherSkuList.add(sku);
                        }

                        queryInventoryAttempts++;
                        // A retry is handed to the shared main listener, so the retried result
                        // follows that listener's path and no consume happens.
                        activity.getIabHelper().queryInventoryAsync(false, otherSkuList, mGotInventoryListener);
                    } else {
                        activity.complain(activity.getString(R.string.main_iap_inventory_query_fail) + result);
                    }
                    return;
                }
                Log.d(TAG, "Query inventory was successful.");

                Purchase proPurchase = inventory.getPurchase(SKU_PRO);

                if (Log.hasDebug())
                    inventory.debug();

                boolean ispro = proPurchase != null && verifyDeveloperPayload(proPurchase);
                Log.d(TAG, "User is " + (ispro ? "PRO" : "NOT PRO"));
                activity.getModel().enableProAppMode(ispro);

                if (!ispro) {
                    proPrice = activity.getIabHelper().getPricesDev(activity.getPackageName(), SKU_PRO);
                    Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> PRO PRICE: " + proPrice);
                }

                activity.sendGoogleAnalyticsEvent("Session", "Type", activity.getSettings().appMode);

                for (Map.Entry<String, Purchase> p : inventory.mPurchaseMap.entrySet()) {
                    String identifier = p.getKey();

                    if (identifier.equals(SKU_PRO))
                        continue;

                    if (verifyDeveloperPayload(p.getValue())) {
                        activity.getModel().enableIAP(identifier);
                    }
                }

                // consume all IAP
                mHelper.consumeAsync(inventory.getAllPurchases(), new IabHelper.OnConsumeMultiFinishedListener() {

                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        for (IabResult r : results) {
                            Log.d(">>>>>>>>>>>>>>>>>>>>>>> CONSUME", "Consumed (" + !r.isFailure() + ") : " + r.getMessage());
                        }
                    }
                });
            }
        };
    }

    /**
     * Shared by both inventory listeners and never reset here, so retries used by one query reduce
     * those left for later queries.
     */
    protected int queryInventoryAttempts = 0;

    public IabHelper.QueryInventoryFinishedListener getInventoryListener() {
        return mGotInventoryListener;
    }

    /**
     * Set by the price thread or the consume listener; null until one of them runs.
     */
    private String proPrice;

    public String getProPrice() {
        return proPrice;
    }

    private HashMap<String, String> nonProPrices = new HashMap<String, String>();

    /**
     * Returns null for the pro SKU, for unknown SKUs and before the price thread has stored the
     * value.
     */
    public String getPrice(String sku) {
        return nonProPrices.get(sku);
    }

    /**
     * Dismisses the wait dialog before any check, so the dialog closes on failure and on early
     * return as well.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Purchase finished: " + result + ", purchase: " + purchase);

            activity.dismissWaitDialog();

            if (activity.getIabHelper() == null)
                return;

            Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ testing result");

            // Failed or cancelled purchases return silently; only a failed payload check is shown
            // to the user.
            if (result.isFailure()) {
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                activity.complain(activity.getString(R.string.main_iap_authenticity_error));
                return;
            }
            Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Purchase successful.");

            // Only the pro SKU triggers any action here. Other purchases that pass the check are
            // accepted with no further effect in this listener.
            if (purchase.getSku().equals(SKU_PRO)) {
                Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Purchase : " + SKU_PRO);
                activity.getApp().onPurchaseCompleted(purchase.getSku());
                upgradeToPro();
            }
        }
    };

    public IabHelper.OnIabPurchaseFinishedListener getmPurchaseFinishedListener() {
        return mPurchaseFinishedListener;
    }

    /**
     * As the code stands, this accepts every purchase: the payload is read but the result does not
     * depend on it.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true; // ignore for now

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         * 
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         * 
         * So a good developer payload has these characteristics:
         * 
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         * 
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         */

    }

    /**
     * Records the purchase event, notifies the user, switches the model to pro, and then raises
     * the saved settings to pro levels.
     */
    protected void upgradeToPro() {
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Pro ugrade purchased. Upgrading.");
        activity.sendGoogleAnalyticsEvent("In App Purchase", "PRO Purchased!", null);

        activity.alert(activity.getString(R.string.main_iap_pro_notification));
        activity.getModel().enableProAppMode(true);

        upgradeSettingsToPro();
    }

    /**
     * Raises the stored save resolution to at least 2048. For example, a stored "1024" becomes
     * "2048", while "4096" is left as it is. The value is stored as a string, so a value that is
     * not an integer makes parseInt throw NumberFormatException.
     */
    protected void upgradeSettingsToPro() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        int oldSaveRes = Integer.parseInt(sp.getString("output_save_resolution", "2048"));

        if (oldSaveRes < 2048) {
            sp.edit().putString("output_save_resolution", "2048").commit();
        }
    }

    /**
     * Every listener above dereferences this activity when invoked, so it must be non-null before
     * any billing callback arrives.
     */
    public PapIAPHelper(PapActivity activity) {
        super();

        this.activity = activity;
    }
}

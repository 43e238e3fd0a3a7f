/*
 * Wraps a Play Billing client. init stores the SKUs and builds the client with this object as its
 * purchase listener; start must follow init, because billingClient is only created there. Once the
 * connection is set up with OK, start queries owned in-app purchases and caches product details by
 * product id. Owned purchases and the ones reported to onPurchasesUpdated both go through
 * processPurchase. It skips states other than purchased, sends an acknowledge for unacknowledged
 * purchases and posts handlePurchase to the UI thread. launchPurchase and getPrice read only the
 * details cache, so they do nothing or return null until that query has answered.
 */
package com.bravotec.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IAPHandler on the Play Billing Library. Every purchase the store reports as purchased is handed
 * to handlePurchase on the activity's UI thread; isNew is true for one not yet acknowledged, which
 * is then acknowledged. When the store is unavailable nothing is handed on: the app stays unpaid.
 */
public abstract class DefaultIAPHandler implements IAPHandler, PurchasesUpdatedListener {
    private static final String TAG = DefaultIAPHandler.class.toString();

    protected Activity activity;
    protected BillingClient billingClient;
    protected String[] skus;
    /**
     * Written in the details callback and read by launchPurchase and getPrice; a ConcurrentHashMap
     * allows these to run on different threads.
     */
    protected Map<String, ProductDetails> productDetails = new ConcurrentHashMap<String, ProductDetails>();

    public DefaultIAPHandler(Activity activity) {
        this.activity = activity;
    }

    /** Called on the UI thread for each purchased SKU. */
    public abstract void handlePurchase(Purchase p, boolean isNew);

    /** Builds the store's billing client; a test may hand in another one here. */
    protected BillingClient createBillingClient(Context context, PurchasesUpdatedListener listener) {
        // Pending one-time purchases are allowed by the client; processPurchase ignores them until
        // they are reported as PURCHASED.
        return BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    @Override
    public void init(Context context, String[] skus) {
        // The SKUs are kept for queryProductDetails, which runs only once the connection is ready.
        this.skus = skus;
        billingClient = createBillingClient(context, this);
    }

    @Override
    public void start() {
        // The connection is asynchronous, and both queries wait for an OK setup. A disconnect is
        // only logged, and nothing in this class reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing setup failed: " + result.getResponseCode() + " " + result.getDebugMessage());
                    return;
                }
                // Owned purchases are reported again on every successful setup, so handlePurchase
                // also sees purchases handled before, with isNew false once they are acknowledged.
                queryPurchases();
                queryProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected.");
            }
        });
    }

    @Override
    public void stop() {
        billingClient.endConnection();
    }

    protected void queryPurchases() {
        // Only INAPP products are queried; subscriptions are not.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Purchases query failed: " + result.getDebugMessage());
                            return;
                        }
                        // On a failed query the method returns first, so no owned purchase is
                        // reported during that connection.
                        for (Purchase p : purchases)
                            processPurchase(p);
                    }
                });
    }

    protected void queryProductDetails() {
        // With no SKUs the cache stays empty, and every launchPurchase logs and returns.
        if (skus == null || skus.length == 0) return;

        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Product details query failed: " + result.getDebugMessage());
                            return;
                        }
                        // Only products returned by the store are cached; an unlisted SKU stays
                        // absent, and a repeated id replaces the earlier entry.
                        for (ProductDetails d : details.getProductDetailsList())
                            productDetails.put(d.getProductId(), d);
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled purchase or an error arrives with a non-OK code and is only logged, as is a
        // null list.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "Purchase not completed: " + result.getResponseCode() + " " + result.getDebugMessage());
            return;
        }
        for (Purchase p : purchases)
            processPurchase(p);
    }

    protected void processPurchase(final Purchase p) {
        // A PENDING purchase is skipped here and is handled when a later update or query reports
        // it as purchased.
        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        // isNew is read before the acknowledge is sent. The acknowledge result is only logged, so
        // a failed acknowledge leaves the purchase unacknowledged, and the next query reports it
        // again with isNew true.
        final boolean isNew = !p.isAcknowledged();
        if (isNew) {
            billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            Log.d(TAG, "Purchase acknowledged: " + result.getResponseCode());
                        }
                    });
        }
        // handlePurchase is posted without waiting for the acknowledge to finish or succeed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handlePurchase(p, isNew);
            }
        });
    }

    @Override
    public void launchPurchase(Activity activity, String sku) {
        // The result is null if the details query has not answered yet or the store does not know
        // the SKU.
        ProductDetails d = productDetails.get(sku);
        if (d == null) {
            Log.w(TAG, "No product details for " + sku + ", purchase not launched.");
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d).build()))
                .build();
        // The outcome arrives later through onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public String getPrice(String sku) {
        ProductDetails d = productDetails.get(sku);
        // Returns null when the details are missing or the product has no one-time offer.
        if (d == null || d.getOneTimePurchaseOfferDetails() == null) return null;
        return d.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }
}

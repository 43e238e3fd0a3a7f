/*
 * Checks the PRO purchase from the editor. The eraser opens the purchase screen in FREE mode, and
 * the result of the buy button decides the app mode. Both tests start the editor on a shared red
 * picture, click the eraser and then the buy button. The second test installs PaidStore, a
 * Robolectric shadow of DefaultIAPHandler whose createBillingClient returns a PaidBillingClient.
 * That client answers every billing call at once, on the calling thread, with OK. It offers a
 * single product, "pro", at 2.99 EUR, and reports a buy as one purchase through the listener the
 * handler passed in.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingChoiceInfoResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramInformationDialogListener;
import com.android.billingclient.api.BillingProgramInformationDialogParams;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingChoiceInfoParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.LaunchExternalLinkResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bravotec.chroma.Host;
import com.bravotec.iap.DefaultIAPHandler;
import com.bravotec.paplib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The eraser in FREE opens the purchase screen; a buy goes to the store's billing client and only
 * a purchase the store answers as paid makes the app PRO.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    /**
     * Writes a 64×48 red PNG to a new temp file and shares it with ACTION_SEND, which opens the
     * editor; the result of Host.start is taken as a PapActivity.
     */
    static PapActivity startEditor() throws Exception {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).get();
    }

    /**
     * Looks the editor up by MAIN_FRAGMENT_TAG; the cast throws if another fragment type holds
     * that tag.
     */
    static FragmentMain editor(PapActivity activity) {
        return (FragmentMain) activity.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);
    }

    /** Clicks the eraser; returns the purchase screen it opened, or null. */
    static FragmentPurchase clickEraser(PapActivity activity) {
        // Idling 300 gives the fragment transaction time to show the purchase screen before the
        // lookup; null comes back when the eraser opened none.
        editor(activity).eraserButton.performClick();
        Host.idle(300);
        return (FragmentPurchase) activity.getFragmentManager().findFragmentByTag(PapActivity.PURCHASE_FRAGMENT_TAG);
    }

    @Test
    public void eraserInFreeOpensPurchaseAndABuyWithNoStoreLeavesFree() throws Exception {
        PapActivity activity = startEditor();

        FragmentPurchase purchase = clickEraser(activity);
        ViewGroup sections = purchase.getView().findViewById(R.id.sections);
        // a title and a text per PRO feature
        assertEquals(2 * activity.getApp().getProFeatureGuide().length, sections.getChildCount());

        // Without PaidStore no purchase is reported back, so the mode stays FREE after the buy.
        purchase.getView().findViewById(R.id.pro_purchase_button).performClick();
        Host.idle(1000);
        assertEquals("FREE", activity.getModel().settings.appMode);
    }

    @Test
    @Config(shadows = PaidStore.class)
    public void aPurchaseThePaidStoreAnswersMakesProAndUnlocksTheEraser() throws Exception {
        PapActivity activity = startEditor();

        FragmentPurchase purchase = clickEraser(activity);
        Button buy = purchase.getView().findViewById(R.id.pro_purchase_button);
        // The button shows the price taken from the product details PaidBillingClient returns,
        // "2.99 EUR".
        assertTrue(buy.getText().toString().contains("2.99"));
        buy.performClick();
        Host.idle(1000);

        // The mode turns PRO only after the purchase arrives through the listener that
        // launchBillingFlow calls.
        assertEquals("PRO", activity.getModel().settings.appMode);
        // onPurchaseProButton's back press pops the purchase screen on Android; Robolectric's
        // Activity.onBackPressed finishes the activity instead, so the test pops it.
        activity.getFragmentManager().popBackStackImmediate();
        // In PRO the eraser opens no purchase screen and is left checked as the active tool.
        assertNull(clickEraser(activity));
        assertTrue(editor(activity).eraserButton.isChecked());
    }

    /** Hands DefaultIAPHandler a store that sells "pro" and answers every buy as paid. */
    @Implements(DefaultIAPHandler.class)
    public static class PaidStore {
        @Implementation
        protected BillingClient createBillingClient(Context context, PurchasesUpdatedListener listener) {
            return new PaidBillingClient(listener);
        }
    }

    static class PaidBillingClient extends BillingClient {
        /**
         * The handler's purchase listener, which launchBillingFlow calls; it is the only way a
         * buy's result reaches the app.
         */
        final PurchasesUpdatedListener listener;

        PaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        /**
         * Builds a fresh OK result; every method that answers uses one, so no call reports an
         * error.
         */
        static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        /**
         * Reports setup as finished at once and on the calling thread, so the handler can query
         * right after connecting.
         */
        @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(ok()); }
        /**
         * The empty list means no earlier purchase is owned, so nothing can make the app PRO
         * before the buy.
         */
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
            l.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>());
        }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
            try {
                // ProductDetails is built from its product JSON through a declared String
                // constructor, which is made accessible by reflection.
                Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
                c.setAccessible(true);
                // JSON for one in-app product "pro" with a one-time offer: priceAmountMicros
                // 2990000 is 2.99 counted in millionths, matching formattedPrice "2.99 EUR".
                ProductDetails pro = c.newInstance("{\"productId\":\"pro\",\"type\":\"inapp\",\"title\":\"PRO\",\"name\":\"PRO\","
                        + "\"description\":\"\",\"skuDetailsToken\":\"token\",\"oneTimePurchaseOfferDetails\":"
                        + "{\"priceAmountMicros\":2990000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"2.99 EUR\"}}");
                // Answers synchronously with one product found and an empty list of unfetched
                // products.
                l.onProductDetailsResponse(ok(), QueryProductDetailsResult.create(
                        Collections.singletonList(pro), Collections.emptyList()));
            } catch (Exception e) {
                // A failure in the reflection or in the JSON parsing is rethrown unchecked, so the
                // test fails instead of waiting for an answer that never comes.
                throw new RuntimeException(e);
            }
        }
        /**
         * Plays the store's purchase sheet: before returning OK it hands the listener one purchase
         * of "pro" with token "paid", marked as not acknowledged, as if the user had paid.
         */
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            try {
                listener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(
                        "{\"orderId\":\"1\",\"productId\":\"pro\",\"purchaseState\":0,\"purchaseToken\":\"paid\","
                                + "\"acknowledged\":false}", "")));
            } catch (Exception e) {
                // A purchase JSON that fails to parse is rethrown unchecked, which fails the test.
                throw new RuntimeException(e);
            }
            return ok();
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            // Answers OK at once, so any acknowledgement of the purchase succeeds.
            l.onAcknowledgePurchaseResponse(ok());
        }
        /**
         * The remaining methods are stubs: the client reports itself connected and ready, reports
         * features as supported, answers dialog requests with OK, and leaves unneeded asynchronous
         * calls without any callback.
         */
        @Override public void endConnection() {}
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String f) { return ok(); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {}
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {}
        @Override public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams p, BillingProgramReportingDetailsListener l) {}
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {}
        @Override public void getBillingChoiceInfoAsync(GetBillingChoiceInfoParams p, BillingChoiceInfoResponseListener l) {}
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {}
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {}
        @Override public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) {}
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {}
        @Override public void launchExternalLink(Activity a, LaunchExternalLinkParams p, LaunchExternalLinkResponseListener l) {}
        @Override public void showBillingProgramInformationDialog(Activity a, BillingProgramInformationDialogParams p, BillingProgramInformationDialogListener l) {}
    }
}

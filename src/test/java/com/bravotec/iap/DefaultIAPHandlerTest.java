/*
 * Builds a DefaultIAPHandler on a Robolectric activity and runs it through init, start, a purchase
 * launch and stop. It then checks that no purchase reaches handlePurchase and that the product has
 * no price.
 */
package com.bravotec.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With no store on the device the handler hands its caller no purchase and no price: the app stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DefaultIAPHandlerTest {

    @Test
    public void noStoreMeansNoPurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> purchased = new ArrayList<String>();
        // The override only records the product ids of each purchase it is handed, so an empty
        // list means none arrived.
        IAPHandler handler = new DefaultIAPHandler(activity) {
            @Override
            public void handlePurchase(Purchase p, boolean isNew) {
                purchased.addAll(p.getProducts());
            }
        };

        handler.init(activity, new String[] {"pro"});
        handler.start();
        // Idling the main looper runs what start queued there before the launch; the second idle
        // does the same for the launch.
        shadowOf(Looper.getMainLooper()).idle();
        handler.launchPurchase(activity, "pro");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, purchased.size());
        assertNull(handler.getPrice("pro"));
        handler.stop();
    }
}

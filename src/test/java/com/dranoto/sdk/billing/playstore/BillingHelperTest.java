/*
 * Robolectric tests of BillingHelper against InAppBillingService, where a sku's purchase stays
 * unpaid unless markPaid was called for it. purchase launches the flow with request code 1001,
 * takes the intent started for result and lets the service answer it. It passes that answer to
 * handleActivityResult and returns the Purchase the listener got, which is null on failure.
 * Listener output piles up in got, where a purchase's BillingResult sits just before its Purchase.
 * last() first runs the main looper so that async callbacks have arrived.
 */
package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** BillingHelper against the Play billing service stand-in, which answers unpaid unless the test marks a purchase paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /**
     * Built by Robolectric and taken through its lifecycle, so the helper can start activities for
     * result from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Not final, because a test swaps in a helper that checks a different key.
     */
    private BillingHelper helper = new BillingHelper(activity, InAppBillingService.publicKey());
    private final List<Object> got = new ArrayList<>();

    private Object last() {
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(got.size() - 1);
    }

    private Purchase purchase(String sku, int resultCode) throws Exception {
        helper.launchPurchaseFlow(activity, sku, 1001, (result, purchase) -> {
            got.add(result);
            got.add(purchase);
        }, "{}");
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(helper.handleActivityResult(1001, resultCode, InAppBillingService.answer(buy)));
        // The listener adds the result and then the purchase, so the last entry is the Purchase.
        return (Purchase) got.get(got.size() - 1);
    }

    private Inventory owned() {
        helper.queryInventoryAsync((result, inventory) -> got.add(inventory));
        return (Inventory) last();
    }

    @Test
    public void unpaidPurchaseFailsAndNothingIsOwned() throws Exception {
        helper.startSetup(got::add);
        assertTrue(((BillingResult) last()).isSuccess());
        // Setup succeeded, but the unpaid purchase gives no Purchase and response 1.
        assertNull(purchase("gem_100", Activity.RESULT_OK));
        assertEquals(1, ((BillingResult) got.get(got.size() - 2)).getResponse());
        assertFalse(owned().getOwnedSkus().contains("gem_100"));
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
        InAppBillingService.markPaid("gem_200");
        Purchase purchase = purchase("gem_200", Activity.RESULT_OK);
        assertEquals(Collections.singletonList("gem_200"), owned().getOwnedSkus());
        assertEquals(purchase.getOrderId(), owned().getPurchase("gem_200").getOrderId());

        // consumeAsync hands back one result per purchase; only the first is checked.
        helper.consumeAsync(Collections.singletonList(purchase), (purchases, results) -> got.add(results.get(0)));
        assertTrue(((BillingResult) last()).isSuccess());
        assertTrue(owned().getOwnedSkus().isEmpty());

        // The new helper checks against a freshly generated RSA public key, which did not sign the
        // service's data. The paid purchase then returns no Purchase with response -1003, and
        // nothing is owned.
        helper = new BillingHelper(activity, Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        InAppBillingService.markPaid("gem_200");
        assertNull(purchase("gem_200", Activity.RESULT_OK));
        assertEquals(-1003, ((BillingResult) got.get(got.size() - 2)).getResponse());
        assertTrue(owned().getOwnedSkus().isEmpty());
    }

    @Test
    public void canceledOrForeignResultsAreNotPurchases() throws Exception {
        // A canceled flow returns no Purchase, with response -1005.
        assertNull(purchase("gem_300", Activity.RESULT_CANCELED));
        assertEquals(-1005, ((BillingResult) got.get(got.size() - 2)).getResponse());
        // An intent with no purchase data gives false, even with the same request code and
        // RESULT_OK.
        assertFalse(helper.handleActivityResult(1001, Activity.RESULT_OK, new Intent()));
    }
}

/*
 * Wraps the InAppBillingService calls for setup, inventory, purchase and consume, and turns each
 * response code into a BillingResult. Setup, inventory and consume make their service call at once
 * on the caller's thread, then hand the result to the listener through post. post runs the
 * listener on the main looper only if dispose has not been called by then. A purchase takes two
 * calls: launchPurchaseFlow stores the request code and listener and starts the buy intent, and
 * handleActivityResult, fed from the activity's result, matches that code and reports. Purchases
 * reach a listener only after verify accepts their signature.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.dranoto.sdk.util.Logger;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3). Every listener is called later on the
 * main thread, and never after dispose(). Each purchase's data must verify against its signature
 * with the license key (the app's RSA public key, base64 X.509); an empty or unreadable key verifies none.
 */
public final class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Gets the purchases exactly as passed to consumeAsync, plus one result per purchase at the
     * same index.
     */
    public interface ConsumeMultiListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
    }

    private final String packageName;
    private final String licenseKey;
    /**
     * Bound to the main looper, so posted listeners run on the main thread whatever thread called
     * the public method.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Set by dispose and checked when each posted listener is about to run, so a result already
     * queued before dispose is dropped.
     */
    private boolean disposed;
    /**
     * Kept between launchPurchaseFlow and handleActivityResult; a null purchaseListener means no
     * purchase is pending.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    /**
     * The key is stored as given and decoded in verify on every call, so a bad key shows up only
     * there, as every verification failing.
     */
    public BillingHelper(Context context, String licenseKey) {
        this.packageName = context.getPackageName();
        this.licenseKey = licenseKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        // Response 0 gets the success message; any other code gets the not-supported message but
        // keeps its own code.
        int response = InAppBillingService.isBillingSupported(3, packageName, "inapp");
        final BillingResult result = new BillingResult(response, response == 0 ? "Setup successful." : "Billing v3 is not supported.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        Bundle bundle = InAppBillingService.getPurchases(3, packageName, "inapp", null);
        int response = bundle.getInt("RESPONSE_CODE");
        final Inventory inventory = new Inventory();
        BillingResult result = new BillingResult(response, "Inventory refreshed.");
        // With response 0, the data and signature lists are walked in step: index i of one belongs
        // to index i of the other.
        if (response == 0) {
            try {
                List<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A purchase whose signature fails is left out silently and the result stays
                // successful. A null list, a signature list shorter than the data list, or
                // unparsable JSON throws, and the catch makes the whole result -1002. Purchases
                // added before the throw stay in the inventory.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(data.get(i)));
                    }
                }
            } catch (Exception e) {
                result = new BillingResult(-1002, "Bad purchase data in inventory.");
            }
        } else {
            result = new BillingResult(response, "Error refreshing inventory.");
        }
        // Copied into a final local because the anonymous Runnable can only capture final
        // variables, and result may have been reassigned above.
        final BillingResult queryResult = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(queryResult, inventory);
            }
        });
    }

    /**
     * Opens Google Play's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        Bundle bundle = InAppBillingService.getBuyIntent(3, packageName, sku, "inapp", payload);
        int response = bundle.getInt("RESPONSE_CODE");
        // A nonzero response is reported right away on the calling thread, not through post, and
        // nothing is stored.
        if (response != 0) {
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
            return;
        }
        log("launchPurchaseFlow: " + sku);
        // Stored before the activity starts so handleActivityResult can match the code. A second
        // launch before the first result overwrites both, and only the newest listener hears back.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult((Intent) bundle.getParcelable("BUY_INTENT"), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a code this helper doesn't own, or when nothing is pending (after
        // dispose or after a result was already handled), so the caller can route the result
        // elsewhere.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared before any report, so a repeated result for the same code is
        // ignored and the listener runs at most once per launch.
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(-1002, "Null data in purchase result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0.
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        log("handleActivityResult: " + resultCode + ", " + response);
        // Checks run in order: the activity result code, then the response extra, then the
        // signature, then parsing. For example, a canceled screen reports -1005 even when the
        // extra says 0.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else if (response != 0) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (!verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed"), null);
        } else {
            // Parsing comes after verification, so JSON without productId or purchaseToken reports
            // -1002 even though its signature matched.
            try {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
            } catch (Exception e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Consumes the purchases one by one by purchase token on the calling thread, and a failure
     * does not stop the rest. Only the listener call is posted. An empty list yields two empty
     * lists.
     */
    public void consumeAsync(final List<Purchase> purchases, final ConsumeMultiListener listener) {
        final List<BillingResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            int response = InAppBillingService.consumePurchase(3, packageName, purchase.getToken());
            log("consume " + purchase.getSku() + ": " + response);
            results.add(new BillingResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
                    : "Error consuming sku " + purchase.getSku()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /**
     * After this call, handleActivityResult returns false and queued listeners never run. Later
     * calls still reach the service, but their listeners are dropped.
     */
    public void dispose() {
        disposed = true;
        purchaseListener = null;
    }

    /**
     * Rebuilds the RSA public key from the base64 license key on every call and checks a
     * SHA1withRSA signature over the UTF-8 bytes of data. Any exception, such as null data, bad
     * base64 or a malformed key, is logged and counts as unverified.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(licenseKey, Base64.DEFAULT))));
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("verify: " + e);
            return false;
        }
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Sends to Logger only after enableDebugLogging(true).
     */
    private void log(String message) {
        if (debugLogging) {
            Logger.debug("BillingHelper", message);
        }
    }
}

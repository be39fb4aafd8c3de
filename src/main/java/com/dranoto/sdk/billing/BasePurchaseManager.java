/*
 * Holds one pending callback per request kind; a subclass stores the callback when it starts a
 * request and later reports through onPurchaseResult, onQueryResult or onConsumeResult, which run
 * the handle hook and then the deliver step.
 */
package com.dranoto.sdk.billing;

/**
 * Keeps the callback of the running purchase, query and consume. A result is logged through the
 * handle…Result methods, then delivered once: delivering clears the callback.
 */
public abstract class BasePurchaseManager {

    /**
     * Only one request of each kind is tracked; storing a new callback replaces the old one.
     */
    protected BillingCallback<BillingCallback.PurchaseResult> purchaseCallback;
    protected BillingCallback<BillingCallback.QueryResult> queryCallback;
    protected BillingCallback<BillingCallback.ConsumeResult> consumeCallback;

    public void onPurchaseResult(BillingCallback.PurchaseResult result) {
        handlePurchaseResult(result);
        deliverPurchaseResult(result);
    }

    public void onQueryResult(BillingCallback.QueryResult result) {
        handleQueryResult(result);
        deliverQueryResult(result);
    }

    public void onConsumeResult(BillingCallback.ConsumeResult result) {
        handleConsumeResult(result);
        deliverConsumeResult(result);
    }

    protected void deliverPurchaseResult(BillingCallback.PurchaseResult result) {
        BillingCallback<BillingCallback.PurchaseResult> callback = purchaseCallback;
        // Cleared before the call, so a callback that starts a new request can store its own
        // callback, and a repeated result finds null and is dropped.
        purchaseCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void deliverQueryResult(BillingCallback.QueryResult result) {
        BillingCallback<BillingCallback.QueryResult> callback = queryCallback;
        queryCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void deliverConsumeResult(BillingCallback.ConsumeResult result) {
        BillingCallback<BillingCallback.ConsumeResult> callback = consumeCallback;
        consumeCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Empty here; a subclass may override these hooks.
     */
    protected void handlePurchaseResult(BillingCallback.PurchaseResult result) {
    }

    protected void handleQueryResult(BillingCallback.QueryResult result) {
    }

    protected void handleConsumeResult(BillingCallback.ConsumeResult result) {
    }
}

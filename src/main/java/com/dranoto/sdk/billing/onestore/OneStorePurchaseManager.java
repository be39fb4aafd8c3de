/*
 * Starts OneStoreActivity for each purchase, query or consume after storing the callback that the
 * result will reach. Its handle hooks deliver at once, so when a result comes through
 * onPurchaseResult and the like, the deliver step that follows finds the callback already cleared.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

/**
 * ONE store in-app billing: each request runs in OneStoreActivity, which reports back through the
 * handle…Result methods.
 */
public class OneStorePurchaseManager extends PurchaseManager {

    @Override
    public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel,
                         BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);
        // Stored before the activity starts, so the result of that activity has a callback to
        // reach.
        purchaseCallback = callback;
        activity.startActivity(OneStoreActivity.createPurchaseIntent(activity, productId, payload, channel));
    }

    @Override
    public void queryConsumable(@NonNull Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);
        queryCallback = callback;
        activity.startActivity(OneStoreActivity.createQueryIntent(activity));
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull ConsumableReceipt receipt,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, receipt, callback);
        consumeCallback = callback;
        activity.startActivity(OneStoreActivity.createConsumeIntent(activity, receipt));
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull String productId, @NonNull String orderId,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, productId, orderId, callback);
        // Wraps the ids in a ConsumableReceipt and runs the receipt overload, so its
        // super.consume, callback store and activity start all happen there too.
        consume(activity, new ConsumableReceipt(productId, orderId), callback);
    }

    @Override
    protected void handlePurchaseResult(BillingCallback.PurchaseResult result) {
        super.handlePurchaseResult(result);
        // Delivering here clears the callback, so the result reaches it once.
        deliverPurchaseResult(result);
    }

    @Override
    protected void handleQueryResult(BillingCallback.QueryResult result) {
        super.handleQueryResult(result);
        deliverQueryResult(result);
    }

    @Override
    protected void handleConsumeResult(BillingCallback.ConsumeResult result) {
        super.handleConsumeResult(result);
        deliverConsumeResult(result);
    }
}

/*
 * Forwards each PurchaseManager call to GooglePurchaseActivity by starting it with an intent built
 * for that operation. Before starting it, the callback is stored in a field inherited from
 * PurchaseManager. Only one callback of each kind is kept, so a second call of the same kind
 * replaces the stored one.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

/**
 * Google Play: each call keeps its callback and runs in GooglePurchaseActivity, which reports back
 * through onPurchaseResult, onQueryResult and onConsumeResult.
 */
public final class PlayStorePurchaseManager extends PurchaseManager {

    @Override
    public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel,
                         BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);
        purchaseCallback = callback;
        activity.startActivity(GooglePurchaseActivity.createPurchaseIntent(activity, productId, payload, channel));
    }

    @Override
    public void queryConsumable(@NonNull Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);
        queryCallback = callback;
        activity.startActivity(GooglePurchaseActivity.createQueryIntent(activity));
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull ConsumableReceipt receipt,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, receipt, callback);
        consumeCallback = callback;
        activity.startActivity(GooglePurchaseActivity.createConsumeIntent(activity, receipt));
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull String productId, @NonNull String orderId,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, productId, orderId, callback);
        // Wraps the ids into a ConsumableReceipt and goes through the receipt overload. As a
        // result, both super.consume overloads run for one call: this one's directly, and the
        // receipt one's from inside that overload.
        consume(activity, new ConsumableReceipt(productId, orderId), callback);
    }
}

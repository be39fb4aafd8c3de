/*
 * Purchase starts OneStoreExActivity with the stored callback; queryConsumable and consume instead
 * send a request to the SDK server and turn its answer into a result passed to onQueryResult or
 * onConsumeResult. A non-success answer follows the same path as a failed request, carrying the
 * request's result code and message. The handle hooks are not overridden here, so each result is
 * delivered by the base deliver step.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BaseBillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.OneExConsume;
import com.dranoto.sdk.network.vo.OneExQueryConsume;
import com.dranoto.sdk.util.SdkBase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ONE store external (web) billing: the purchase runs on the payment page in OneStoreExActivity;
 * the unconsumed receipts and their consumption are the SDK server's.
 */
public class OneStoreExPurchaseManager extends PurchaseManager {

    @Override
    public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel,
                         BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productId, payload, channel, callback);
        purchaseCallback = callback;
        activity.startActivity(OneStoreExActivity.createPurchaseIntent(activity, productId, payload, channel));
    }

    /**
     * A successful answer with no receipts gives a successful result with null data.
     */
    @Override
    public void queryConsumable(@NonNull Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);
        // Stored before the request goes out, so the reply, whichever listener method handles it,
        // has a callback to reach.
        queryCallback = callback;
        new OneExQueryConsume().send(new Request.OnRequestListener<OneExQueryConsume>() {
            @Override
            public void onSuccess(OneExQueryConsume request) {
                if (!request.isSuccess()) {
                    onFailure(request);
                    return;
                }
                String data = null;
                JSONArray receipts = request.getReceipt();
                if (receipts != null && receipts.length() > 0) {
                    try {
                        // The receipts go out under the market name onestore with the store key as
                        // the account id.
                        data = BaseBillingActivity.createQueryReceipt("onestore", receipts, SdkBase.getSdkPreferences().getStoreKey());
                    } catch (JSONException e) {
                        // A JSON error is reported as code 20, the query receipt error code.
                        onQueryResult(new BillingCallback.QueryResult(20, e.toString()));
                        return;
                    }
                }
                onQueryResult(new BillingCallback.QueryResult(data));
            }

            @Override
            public void onFailure(OneExQueryConsume request) {
                onQueryResult(new BillingCallback.QueryResult(request.getResult(), request.getMessage()));
            }
        });
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull ConsumableReceipt receipt,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, receipt, callback);
        consumeCallback = callback;
        // The receipt is sent as a JSON array; the server's count of consumed purchases decides
        // the result.
        new OneExConsume(receipt.toJSONArray()).send(new Request.OnRequestListener<OneExConsume>() {
            @Override
            public void onSuccess(OneExConsume request) {
                if (!request.isSuccess()) {
                    onFailure(request);
                    return;
                }
                // A successful reply that consumed nothing is reported as code 12 rather than
                // success.
                if (request.getSuccessCount() == 0) {
                    onConsumeResult(new BillingCallback.ConsumeResult(12, "No purchase matches the receipt"));
                    return;
                }
                // Example: a reply with success count 1 passes 1 to ConsumeResult.
                onConsumeResult(new BillingCallback.ConsumeResult(request.getSuccessCount()));
            }

            @Override
            public void onFailure(OneExConsume request) {
                onConsumeResult(new BillingCallback.ConsumeResult(request.getResult(), request.getMessage()));
            }
        });
    }

    @Override
    public void consume(@NonNull Activity activity, @NonNull String productId, @NonNull String orderId,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, productId, orderId, callback);
        // Same pattern as the receipt overload: the ids become a ConsumableReceipt, so
        // super.consume runs for both overloads.
        consume(activity, new ConsumableReceipt(productId, orderId), callback);
    }
}

package com.dranoto.sdk.billing;

import com.dranoto.sdk.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the store activities. Every error ends in onBillingError(code, message); the JSON
 * helpers build what the SDK server and Unity receive.
 */
public abstract class BaseBillingActivity extends BaseActivity {

    protected void finishWithError(int code) {
        onBillingError(code, getErrorMessage(code));
    }

    /**
     * The store activities override this to report the error to their manager, then finish.
     */
    protected void onBillingError(int code, String message) {
        finish();
    }

    private static String getErrorMessage(int code) {
        switch (code) {
            case 1:
                return "Store service disconnected";
            case 2:
                return "Invalid billing request";
            case 3:
                return "Payment data error";
            case 5:
                return "Store key is not set";
            case 10:
                return "Purchase receipt error";
            case 12:
                return "No purchase matches the receipt";
            case 20:
                return "Query receipt error";
            case 500:
                return "Store service unavailable";
            case 510:
                return "Purchase requested from an invalid app";
            case 520:
                return "Store service update required";
            case 1002:
                return "Billing payload request failed";
            default:
                return "Billing error " + code;
        }
    }

    /**
     * The payload registered with the SDK server before a purchase.
     */
    protected JSONObject createPaymentJson(String payload, String channel) throws JSONException {
        return new JSONObject()
                .put("payload", payload)
                .put("channel", channel);
    }

    /**
     * The receipt of a purchase given to Unity: the server's billing token and the store's purchase.
     */
    protected String createPurchaseReceipt(String billingToken, String purchaseJson) throws JSONException {
        return new JSONObject()
                .put("billing_token", billingToken)
                .put("receipt", new JSONObject(purchaseJson))
                .toString();
    }

    /**
     * The unconsumed purchases of an account given to Unity.
     */
    public static String createQueryReceipt(String market, JSONArray receipts, String id) throws JSONException {
        return new JSONObject()
                .put("market", market)
                .put("account_id", id)
                .put("receipts", receipts)
                .toString();
    }

    /**
     * The payment page's result: its billing_token and, as the receipt, the rest of its fields.
     */
    protected String parsePurchaseReceipt(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        Object billingToken = result.remove("billing_token");
        return createPurchaseReceipt(billingToken == null ? null : billingToken.toString(), result.toString());
    }
}

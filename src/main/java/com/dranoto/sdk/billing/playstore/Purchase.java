/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text beside the three
 * values it reads. The constructor and getToken are package-private, so only this package can
 * create purchases or read the token.
 */
package com.dranoto.sdk.billing.playstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play describes it in INAPP_PURCHASE_DATA.
 */
public final class Purchase {

    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.originalJson = json;
        // orderId may be absent and is then null. productId and purchaseToken are required: a
        // missing one throws JSONException, which BillingHelper reports as -1002.
        this.orderId = object.optString("orderId", null);
        this.sku = object.getString("productId");
        this.token = object.getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }
}

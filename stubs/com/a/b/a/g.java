package com.a.b.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ONE store client's purchase data (see f).
 */
public class g {
    private final String orderId;
    private final String productId;
    private final String developerPayload;

    g(String orderId, String productId, String developerPayload) {
        this.orderId = orderId;
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public String b() {
        return orderId;
    }

    public String c() {
        return productId;
    }

    /**
     * The purchase as the store's JSON.
     */
    public String e() {
        try {
            // Only three keys; ONE store's purchase JSON also carries purchaseTime, purchaseState
            // and more.
            return new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return e();
    }
}

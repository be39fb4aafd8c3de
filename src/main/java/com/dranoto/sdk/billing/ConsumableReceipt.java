/*
 * Parcelable map from product id to order id, held in a Bundle so it can travel as an Intent extra
 * to the billing activity. Entries are added through the constructor or the chainable put. They
 * are read back by product id, and can be exported as a JSON array of productId/orderId objects.
 */
package com.dranoto.sdk.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConsumableReceipt implements Parcelable {

    private Bundle bundle;

    public static final Parcelable.Creator<ConsumableReceipt> CREATOR = new Parcelable.Creator<ConsumableReceipt>() {
        @Override
        public ConsumableReceipt createFromParcel(Parcel in) {
            return new ConsumableReceipt(in);
        }

        @Override
        public ConsumableReceipt[] newArray(int size) {
            return new ConsumableReceipt[size];
        }
    };


    public ConsumableReceipt() {
        this.bundle = new Bundle();
    }

    public ConsumableReceipt(String productId, String orderId) {
        this();
        bundle.putString(productId, orderId);
    }

    /**
     * Bundle keys are unique, so putting the same product id twice replaces the earlier order id.
     */
    public ConsumableReceipt put(String productId, String orderId) {
        bundle.putString(productId, orderId);
        return this;
    }

    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        // Each key becomes one productId/orderId object. An entry whose object cannot be built is
        // skipped instead of failing the whole array.
        for (String productId : getProductIdSet()) {
            try {
                JSONObject json = new JSONObject()
                        .put("productId", productId)
                        .put("orderId", getOrderId(productId));
                jsonArray.put(json);
            } catch (Exception ignore) {
            }
        }
        return jsonArray;
    }

    private ConsumableReceipt(Parcel in) {
        // Mirror of writeToParcel: the bundle is the only state, so reading it back restores every
        // entry.
        this.bundle = in.readBundle(getClass().getClassLoader());
    }

    public boolean has(String productId) {
        return bundle.containsKey(productId);
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    public int size() {
        return bundle.size();
    }

    /**
     * Returns null when the product id was never put.
     */
    public String getOrderId(String productId) {
        return bundle.getString(productId);
    }

    public Set<String> getProductIdSet() {
        return bundle.keySet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }
}

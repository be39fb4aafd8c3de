/*
 * Holds purchases keyed by sku in insertion order. A second purchase with the same sku replaces
 * the first and takes over its original position.
 */
package com.dranoto.sdk.billing.playstore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public final class Inventory {

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Returns a copy, so changing the list leaves the inventory as it was.
     */
    public List<String> getOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    /**
     * Null for a sku the user doesn't own.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

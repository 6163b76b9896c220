/*
 * Stand-in for the in-app billing helper's Inventory: the product details and owned purchases
 * found by one inventory query, each keyed by SKU.
 */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    /**
     * A new list on each call, so the caller may sort it.
     */
    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuDetails.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

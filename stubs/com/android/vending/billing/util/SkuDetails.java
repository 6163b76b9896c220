/*
 * Stand-in for the in-app billing helper's SkuDetails: one product as the market lists it.
 */
package com.android.vending.billing.util;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;

    /**
     * @param price the formatted price with its currency, e.g. "\u20ac0.99" (euro sign)
     */
    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}

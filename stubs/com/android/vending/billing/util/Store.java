/*
 * Stand-in for the market's billing service that IabHelper talks to: the one seam between the
 * helper and the market. IabHelper asks Store.current, whose default answers unpaid: it sells the
 * three packs, the user owns none, and every purchase dialog is cancelled without paying. Test
 * code may put a Store subclass in Store.current to make purchases go through. The helper may call
 * these methods from a background thread.
 */
package com.android.vending.billing.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Store {

    public static Store current = new Store();

    /**
     * Every product the market sells.
     */
    public List<SkuDetails> getSkuDetails() {
        return Arrays.asList(
                new SkuDetails("fresh.pack.small", "Small pack", "\u20ac0.99"),
                new SkuDetails("fresh.pack.medium", "Medium pack", "\u20ac2.99"),
                new SkuDetails("fresh.pack.large", "Large pack", "\u20ac4.99"));
    }

    /**
     * The purchases the user owns and has not consumed yet.
     */
    public List<Purchase> getPurchases() {
        return Collections.emptyList();
    }

    /**
     * The end of the purchase dialog for sku: the purchase made, or null when the user leaves
     * without paying.
     */
    public Purchase buy(String sku) {
        return null;
    }

    /**
     * Uses up an owned purchase, so it can be bought again; false when the user does not own it.
     */
    public boolean consume(Purchase purchase) {
        return false;
    }
}

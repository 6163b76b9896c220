/*
 * Keeps a list of owned purchases: buy creates one through own, getPurchases returns a copy, and
 * consume removes one by order id. Every access to the list except through buy holds the store's
 * lock, and buy reaches it only through own.
 */
package net.jalvivia.android.fresh.screen.activities;

import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing stand-in made to take payment, for tests only: a purchase is paid and owned until
 * consumed.
 */
public class PayingStore extends Store {

    private final List<Purchase> owned = new ArrayList<>();

    public synchronized Purchase own(String sku) throws JSONException {
        // A purchase in state 0 with an order id and token made from nanoTime, and an empty
        // signature.
        Purchase purchase = new Purchase("inapp", new JSONObject()
                .put("orderId", "GPA.w3-" + System.nanoTime())
                .put("packageName", "net.jalvivia.android.fresh")
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", "token-" + System.nanoTime()).toString(), "");
        owned.add(purchase);
        return purchase;
    }

    /** Owned again: a purchase whose consumption never reached the market. */
    public synchronized void ownAgain(Purchase purchase) {
        owned.add(purchase);
    }

    @Override
    public synchronized List<Purchase> getPurchases() {
        // A copy, so callers can iterate it while consume changes the list.
        return new ArrayList<>(owned);
    }

    @Override
    public Purchase buy(String sku) {
        try {
            return own(sku);
        } catch (JSONException e) {
            // buy cannot throw JSONException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized boolean consume(Purchase purchase) {
        for (Purchase mine : owned) {
            // Matching is by order id, and only the first match is removed. After ownAgain, a
            // second entry stays owned until consumed again; an unknown purchase gives false.
            if (mine.getOrderId().equals(purchase.getOrderId())) {
                return owned.remove(mine);
            }
        }
        return false;
    }
}

/*
 * Stand-in for the in-app billing helper's IabHelper. It talks to Store.current instead of the
 * market app: setup always succeeds, queries and consumes run on a background thread and report on
 * the main thread, and a purchase flow starts no screen but hands its result Intent to the
 * activity's onActivityResult, which passes it on to handleActivityResult as with the market.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    // Response codes, as the market's billing service reports them.
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = true;
    private volatile boolean setupDone;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key would check the market's signatures; the stand-in market signs nothing.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                logDebug("Billing service connected");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Blocking: the owned purchases and, when querySkuDetails is set, the details of the owned
     * SKUs and of moreSkus (may be null) that the market sells.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Before setup, this stub throws IabException with BILLING_UNAVAILABLE, which
        // queryInventoryAsync passes to its listener as the result. The helper instead throws
        // IllegalStateException for any call made before setup.
        if (!setupDone) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service is not set up."));
        }
        Store store = Store.current;
        Inventory inventory = new Inventory();
        Set<String> skus = new HashSet<>();
        for (Purchase purchase : store.getPurchases()) {
            inventory.addPurchase(purchase);
            skus.add(purchase.getSku());
        }
        if (querySkuDetails) {
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            for (SkuDetails details : store.getSkuDetails()) {
                if (skus.contains(details.getSku())) {
                    inventory.addSkuDetails(details);
                }
            }
        }
        logDebug("Inventory: " + inventory.getAllPurchases().size() + " purchases, "
                + inventory.getAllSkuDetails().size() + " products");
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Unlike the helper, this stub keeps no flag for a running async operation. Overlapping
        // queries, consumes and purchase flows are therefore not refused with
        // IllegalStateException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = null;
                IabResult result;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    result = e.getResult();
                }
                final Inventory answer = inventory;
                final IabResult answerResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answerResult, answer);
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    /**
     * Asks the store for the purchase, then delivers the outcome to the activity's
     * onActivityResult with requestCode: RESULT_OK with the purchase data, or RESULT_CANCELED when
     * the user did not pay.
     */
    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        // There is no setup check here, whereas the helper's launchPurchaseFlow throws when setup
        // has not finished.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The helper starts the market's purchase screen with startIntentSenderForResult. Here
        // Store.current.buy decides the outcome at once on the calling thread, and only the
        // delivery to onActivityResult is posted.
        Purchase purchase = Store.current.buy(sku);
        final Intent data = new Intent();
        final int resultCode;
        if (purchase != null) {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchase.getOriginalJson());
            data.putExtra(RESPONSE_INAPP_SIGNATURE, purchase.getSignature());
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        logDebug("Purchase flow for " + sku + " ended with result " + resultCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    deliverResult(activity, requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Hands a purchase flow's result to its listener; false when requestCode is not that of the
     * pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data != null
                ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : BILLING_RESPONSE_RESULT_ERROR;
        // The purchase data is not checked against its signature. The helper verifies it with the
        // public key and reports a failure when it does not match.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    /**
     * Unlike the helper, this stub makes no setup check and does not check each purchase's item
     * type and token. Whether a consume succeeds is left entirely to Store.current.consume.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (Store.current.consume(purchase)) {
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                    } else {
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Calls the activity's onActivityResult as Android does when a started activity finishes.
     */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}

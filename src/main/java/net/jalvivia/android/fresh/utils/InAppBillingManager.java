/*
 * Wraps an IabHelper to set up in-app billing and fetch the inventory for a list of SKUs,
 * reporting each result to a listener given per call. initialize must run first and needs
 * BusinessUtils.configuration to be loaded, since the billing key comes from it. retrieveInventory
 * then stores the SKUs and the fetched Inventory, which refreshInventoryNonAsync reuses. Results
 * arrive through two static listener classes that reach the manager through getReference and drop
 * the result when it yields null.
 */
package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

import java.util.List;

import timber.log.Timber;

public class InAppBillingManager {

    private final Context context;

    private IabHelper iabHelper;
    private List<String> skus;
    private Inventory inventory;
    private boolean isInitialized;
    /**
     * Only one listener of each kind is kept, so a later call replaces the earlier one.
     */
    private OnInitializationListener onInitializationListener;
    private OnRequestInventoryListener onRequestInventoryListener;

    public InAppBillingManager(@NonNull Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void initialize(@NonNull OnInitializationListener listener) {
        iabHelper = new IabHelper(context, BusinessUtils.configuration.getInAppBillingKey());
        iabHelper.enableDebugLogging(false);
        onInitializationListener = listener;
        iabHelper.startSetup(new OnIabSetupFinishedListener(this));
    }

    public void retrieveInventory(List<String> skus, @NonNull OnRequestInventoryListener listener) {
        this.skus = skus;
        onRequestInventoryListener = listener;
        // The true flag asks IabHelper to fetch SKU details for the listed SKUs as well as owned
        // purchases.
        iabHelper.queryInventoryAsync(true, skus, new QueryInventoryFinishedListener(this));
    }

    public void refreshInventoryNonAsync() {
        try {
            // Blocks the calling thread; it reuses the SKUs from the last retrieveInventory call
            // and keeps the previous inventory if the query throws.
            inventory = iabHelper.queryInventory(true, skus);
        } catch (IabException e) {
            Timber.e(e, "refresh inventory failed");
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    // Listener classes and interfaces

    private static class OnIabSetupFinishedListener extends WeakReferenceWrapper<InAppBillingManager> implements IabHelper.OnIabSetupFinishedListener {

        public OnIabSetupFinishedListener(@NonNull InAppBillingManager inAppBillingManager) {
            super(inAppBillingManager);
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            InAppBillingManager inAppBillingManager = getReference();
            if (inAppBillingManager != null && inAppBillingManager.onInitializationListener != null) {
                // A failure passes its message to error; otherwise success() runs before
                // isInitialized is set, so isInitialized() read inside it still returns the old
                // value.
                if (result != null && result.isFailure()) {
                    inAppBillingManager.onInitializationListener.error(result.getMessage());
                    Timber.e(result.getMessage());
                } else {
                    inAppBillingManager.onInitializationListener.success();
                    inAppBillingManager.isInitialized = result.isSuccess();
                }
            }
        }
    }

    public interface OnInitializationListener {

        void success();

        void error(String message);
    }

    private static class QueryInventoryFinishedListener extends WeakReferenceWrapper<InAppBillingManager> implements IabHelper.QueryInventoryFinishedListener {

        public QueryInventoryFinishedListener(@NonNull InAppBillingManager object) {
            super(object);
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            InAppBillingManager inAppBillingManager = getReference();
            if (inAppBillingManager != null && inAppBillingManager.onRequestInventoryListener != null) {
                if (result != null && result.isFailure()) {
                    inAppBillingManager.onRequestInventoryListener.error(result.getMessage());
                    Timber.e(result.getMessage());
                } else {
                    // The inventory is stored before the listener runs, so getInventory() inside
                    // success already returns it.
                    inAppBillingManager.inventory = inv;
                    inAppBillingManager.onRequestInventoryListener.success(inv);
                }
            }
        }
    }

    public interface OnRequestInventoryListener {

        void success(Inventory inventory);

        void error(String message);
    }
}

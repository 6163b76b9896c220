/*
 * Restores in-app purchases in the background. On start it loads configuration synchronously,
 * initializes billing if needed, and retrieves the store inventory. Order IDs of owned purchases
 * are matched against stored PurchaseItem records. Matches already marked consumed are consumed in
 * the store. When no records come back, each purchase is saved as a new record and all of them are
 * consumed. After consumption it refreshes the current user and stops itself; an empty inventory
 * or a billing error also stops it. purchaseList is a static field written by the inventory
 * callback and read by the query callback.
 */
package net.jalvivia.android.fresh.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.model.PurchaseItem;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.InAppBillingManager;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

import timber.log.Timber;

public class RestorePurchaseService extends Service {

    private InAppBillingManager inAppBillingManager;
    /**
     * Set in OnRequestInventory.success and read later in PurchaseItemFindCallback.done, so the
     * query callback works on the inventory from the most recent retrieval.
     */
    private static List<Purchase> purchaseList;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BusinessUtils.loadConfigurationNotAsync();

        inAppBillingManager = ParseApplication.from(this).getInAppBillingManager();

        // Initialization is asynchronous, so checkPurchases runs from its success callback. When
        // billing is already initialized, it runs immediately.
        if (!inAppBillingManager.isInitialized()) {
            inAppBillingManager.initialize(new InAppBillingOnInitializationListener(this));
        } else {
            checkPurchases();
        }

        // START_STICKY asks the system to recreate the service if it is killed before it has
        // stopped itself.
        return START_STICKY;
    }

    public void checkPurchases() {
        inAppBillingManager.retrieveInventory(null, new OnRequestInventory(this));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Like the other callbacks here, this one holds the service only weakly. Every callback does
     * nothing when getReference returns null.
     */
    private static class OnRequestInventory extends WeakReferenceWrapper<RestorePurchaseService>
            implements InAppBillingManager.OnRequestInventoryListener {

        public OnRequestInventory(@NonNull RestorePurchaseService object) {
            super(object);
        }

        @Override
        public void success(Inventory inventory) {
            Timber.d("Inventory retrieve, check if there is purchase");
            final RestorePurchaseService instance = getReference();
            if (instance != null) {
                if (inventory != null) {
                    purchaseList = inventory.getAllPurchases();
                    if (!purchaseList.isEmpty()) {
                        final List<String> orderIdList = new ArrayList<>();
                        for (Purchase purchase : purchaseList) {
                            orderIdList.add(purchase.getOrderId());
                        }

                        final ParseQuery<PurchaseItem> purchaseItemParseQuery = ParseQuery
                                .getQuery(PurchaseItem.class)
                                .whereContainedIn("orderId", orderIdList);
                        purchaseItemParseQuery.findInBackground(new PurchaseItemFindCallback(instance));
                    } else {
                        Timber.d("Stopping service nothing to restore");
                        instance.stopSelf();
                    }
                } else {
                    Timber.d("Stopping service nothing to restore");
                    instance.stopSelf();
                }
            }
        }

        @Override
        public void error(String errorMessage) {
            final RestorePurchaseService instance = getReference();
            if (instance != null) {
                Timber.d("Stopping due to an error when restoring purchase");
                instance.stopSelf();
            }
        }
    }

    private static class PurchaseItemFindCallback extends WeakReferenceWrapper<RestorePurchaseService>
            implements FindCallback<PurchaseItem> {

        public PurchaseItemFindCallback(@NonNull RestorePurchaseService object) {
            super(object);
        }

        @Override
        public void done(List<PurchaseItem> dbPurchaseList, ParseException e) {
            final RestorePurchaseService instance = getReference();
            if (instance != null) {

                // The nested loop compares every purchase with every record; for example, 3
                // purchases and 2 records make 6 comparisons. Only purchases whose matching record
                // is marked consumed are consumed in the store.
                if (dbPurchaseList != null && !dbPurchaseList.isEmpty()) {
                    final List<Purchase> purchaseToConsume = new ArrayList<>();
                    for (Purchase purchase : purchaseList) {
                        for (PurchaseItem purchaseItem : dbPurchaseList) {
                            if (purchase.getOrderId().equals(purchaseItem.getOrderId()) && purchaseItem.getConsumed()) {
                                purchaseToConsume.add(purchase);
                            }
                        }
                    }

                    instance.inAppBillingManager.getIabHelper().consumeAsync(
                            purchaseToConsume,
                            new OnConsumeMultiFinishedListener(instance));
                } else {
                    // Reached when the query returns no records or a null list. The exception
                    // argument is not checked. Without a logged-in user, nothing is saved or
                    // consumed.
                    final ParseUser user = ParseUser.getCurrentUser();
                    if (user != null) {
                        PurchaseItem purchaseItem;
                        for (Purchase purchase : purchaseList) {
                            purchaseItem = PurchaseItem.create(user, purchase);

                            try {
                                // Each save blocks and is followed by a one-second pause, so two
                                // purchases take at least about two seconds. A failed save is
                                // logged and the loop moves on. Every purchase is still consumed
                                // afterwards.
                                purchaseItem.save();
                                Thread.sleep(1000);
                            } catch (ParseException | InterruptedException ie) {
                                Timber.e(ie, "Error on restore purchase");
                            }
                        }

                        instance.inAppBillingManager.getIabHelper().consumeAsync(
                                purchaseList,
                                new OnConsumeMultiFinishedListener(instance));
                    }
                }
            }
        }
    }

    private static class OnConsumeMultiFinishedListener extends WeakReferenceWrapper<RestorePurchaseService>
            implements IabHelper.OnConsumeMultiFinishedListener {

        public OnConsumeMultiFinishedListener(@NonNull RestorePurchaseService object) {
            super(object);
        }

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            final RestorePurchaseService instance = getReference();
            if (instance != null) {
                try {
                    final ParseUser user = ParseUser.getCurrentUser();
                    if (user != null) {
                        // Refresh the current user
                        user.fetchIfNeeded();
                    }
                } catch (ParseException ie) {
                    Timber.e(ie, "Error on restore purchase, fetch user");
                }

                Timber.d("Stopping service restore purchase");
                instance.stopSelf();
            }
        }
    }

    private static class InAppBillingOnInitializationListener extends WeakReferenceWrapper<RestorePurchaseService>
            implements InAppBillingManager.OnInitializationListener {

        public InAppBillingOnInitializationListener(@NonNull RestorePurchaseService object) {
            super(object);
        }

        @Override
        public void success() {
            Timber.d("Connected to the store correctly, check the inventory");
            final RestorePurchaseService instance = getReference();
            if (instance != null) {
                // Once billing is connected, the inventory check starts.
                instance.checkPurchases();
            }
        }

        @Override
        public void error(String errorMessage) {
            final RestorePurchaseService instance = getReference();
            if (instance != null) {
                // If billing fails to initialize, the service stops without retrying.
                instance.stopSelf();
            }
        }
    }
}

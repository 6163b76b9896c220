/*
 * Tests the restore of purchases: a PayingStore replaces the static Store.current so that the
 * service sees the purchases it holds, starting MainActivity queues the RestorePurchaseService
 * intent, and the restore helper runs that intent in a new service instance each time. A restore
 * counts as done once the service has stopped itself and the store holds no purchase, that is,
 * after every one has been consumed.
 */
package net.jalvivia.android.fresh.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Store;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.screen.activities.MainActivity;
import net.jalvivia.android.fresh.screen.activities.PayingStore;
import net.jalvivia.android.fresh.screen.activities.SignedInApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * J21 the restore of purchases, which the home screen starts.
 */
public class RestorePurchaseServiceTest extends SignedInApp {

    @After
    public void storeAsServed() {
        // Store.current is static and shared by all tests, so a plain Store is put back after each
        // test.
        Store.current = new Store();
    }

    @Test
    public void theRestoreRecordsOnceAndConsumesThePurchasesTheServerHasNotSeen() throws Exception {
        PayingStore store = new PayingStore();
        Store.current = store;
        Purchase small = store.own("fresh.pack.small");
        Purchase medium = store.own("fresh.pack.medium");
        // The member starts with 100 points; the 550 checked below means the two packs together
        // add 450.
        JSONObject member = newMember(100);
        signIn(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent restore = shadowOf(main).getNextStartedService();
        assertEquals(RestorePurchaseService.class.getName(), restore.getComponent().getClassName());

        restore(restore, store);
        JSONObject mine = new JSONObject().put("user", Backend.pointer("_User", member.getString("objectId")));
        assertEquals(2, Backend.find("PurchaseItem", mine).length());
        // Only the small pack's record is marked consumed here; put also changes mine in place,
        // which is why orderId and consumed are removed again further down.
        assertEquals(1, Backend.find("PurchaseItem", mine.put("orderId", small.getOrderId()).put("consumed", true)).length());
        assertEquals(550, Backend.get("_User", member.getString("objectId")).getInt("points"));

        // Purchases the server has recorded but the market still holds are consumed, not recorded
        // again.
        store.ownAgain(small);
        // The market holds both packs again although the server already recorded them; the second
        // restore must add no PurchaseItem and no points.
        store.ownAgain(medium);
        restore(restore, store);
        // Brings the filter back to the member alone after the puts made for the consumed check.
        mine.remove("orderId");
        mine.remove("consumed");
        assertEquals(2, Backend.find("PurchaseItem", mine).length());
        assertEquals(550, Backend.get("_User", member.getString("objectId")).getInt("points"));
    }

    /**
     * Each call builds and starts a new service with flags 0 and start id 1 from the same intent,
     * so both restores run the service's full start path.
     */
    private static void restore(Intent intent, final PayingStore store) throws Exception {
        final ServiceController<RestorePurchaseService> service =
                Robolectric.buildService(RestorePurchaseService.class, intent).create().startCommand(0, 1);
        waitFor("the restore", () -> shadowOf(service.get()).isStoppedBySelf() && store.getPurchases().isEmpty());
    }
}

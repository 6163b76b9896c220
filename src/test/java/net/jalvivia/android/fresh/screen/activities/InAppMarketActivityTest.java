/*
 * Drives the ice-cream market screen with the static Store.current swapped per test: the store as
 * served, a PayingStore that pays and then consumes, or an anonymous store with its own prices.
 * Each test waits for the three pack cards. It checks each card's sku tag, ice-cream count, title,
 * prices and discount. After a purchase, it also checks the member's points and the PurchaseItem
 * rows.
 */
package net.jalvivia.android.fresh.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.SkuDetails;
import com.android.vending.billing.util.Store;

import java.util.Arrays;
import java.util.List;

import net.jalvivia.android.fresh.Backend;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.utils.PriceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J21 the ice-cream market: the seeded packs with the store's prices, a purchase, and the rules of
 * the prices.
 */
public class InAppMarketActivityTest extends SignedInApp {

    /**
     * Store.current is static, so without this reset one test's PayingStore or priced store would
     * serve the next test.
     */
    @After
    public void storeAsServed() {
        Store.current = new Store();
    }

    @Test
    public void theMarketListsTheSeededPacksAndAnUnpaidPurchaseChangesNothing() throws Exception {
        JSONObject member = newMember(100);
        signIn(member);
        InAppMarketActivity market = Robolectric.buildActivity(InAppMarketActivity.class).setup().get();
        assertEquals("100", text(market.getWindow().getDecorView(), R.id.userIceCreamTextView));
        // The cooler drawable's level follows the member's points: level 1 at 100 points here,
        // level 0 at 0 points in the price test.
        assertEquals(1, ((ImageView) market.findViewById(R.id.coolerImageView)).getDrawable().getLevel());
        LinearLayout packs = packsOf(market);

        assertPack(packs.getChildAt(0), "fresh.pack.small", "100", "Small pack", "€0.99", null, null);
        // The struck price is derived from the paid price and the discount: 2.99 / (1 - 0.15) =
        // 3.5176, shown as €3,52.
        assertPack(packs.getChildAt(1), "fresh.pack.medium", "350", "Medium pack", "€3,52", "-15%", "€2.99");
        // Likewise 4.99 / (1 - 0.30) = 7.128, shown as €7,13.
        assertPack(packs.getChildAt(2), "fresh.pack.large", "700", "Large pack", "€7,13", "-30%", "€4.99");

        // The store as served takes no payment: the dialog ends unpaid.
        packs.getChildAt(2).findViewById(R.id.packDiscountBuyButton).performClick();
        // Idling lets the purchase flow end before the screen and the backend are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(market.isFinishing());
        assertEquals(100, Backend.get("_User", member.getString("objectId")).getInt("points"));
        assertEquals(0, purchasesOf(member).length());
    }

    @Test
    public void aPaidPackIsCreditedByTheServerThenConsumed() throws Exception {
        PayingStore store = new PayingStore();
        Store.current = store;
        JSONObject member = newMember(100);
        signIn(member);
        InAppMarketActivity market = Robolectric.buildActivity(InAppMarketActivity.class).setup().get();
        // On a discounted card the discount button is the one that buys; its plain buy button is
        // disabled.
        packsOf(market).getChildAt(1).findViewById(R.id.packDiscountBuyButton).performClick();
        waitFor("the pack", () -> market.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());
        // 100 points plus the medium pack's 350 gives 450.
        assertEquals(450, Backend.get("_User", member.getString("objectId")).getInt("points"));
        JSONArray purchases = purchasesOf(member);
        assertEquals("1 fresh.pack.medium true", purchases.length() + " " + purchases.getJSONObject(0).getString("sku")
                + " " + purchases.getJSONObject(0).getBoolean("consumed"));
        // The credited purchase has been consumed in the store, which now owns none.
        assertTrue(store.getPurchases().isEmpty());
    }

    @Test
    public void pricesAreReadWhateverTheirFormatAndThePacksSortedByThem() throws Exception {
        // Currency text and spaces are dropped and the comma is read as the decimal point: "
        // US$12,50 " gives 12.5.
        assertEquals(12.5f, PriceUtils.extractPrice(" US$12,50 "), 0);
        Store.current = new Store() {
            @Override
            public List<SkuDetails> getSkuDetails() {
                // Prices with the symbol after the amount and a comma, in the reverse order of
                // their sizes.
                return Arrays.asList(
                        new SkuDetails("fresh.pack.small", "Small pack (Fresh)", "10,99 €"),
                        new SkuDetails("fresh.pack.medium", "Medium pack (Fresh)", "9,99 €"),
                        new SkuDetails("fresh.pack.large", "Large pack (Fresh)", "1,99 €"));
            }
        };
        signIn(newMember(0));
        InAppMarketActivity market = Robolectric.buildActivity(InAppMarketActivity.class).setup().get();
        assertEquals(0, ((ImageView) market.findViewById(R.id.coolerImageView)).getDrawable().getLevel());
        LinearLayout packs = packsOf(market);
        // Cards are sorted by the price read, cheapest first: large at 1.99, medium at 9.99, small
        // at 10.99. Count and discount stay tied to the sku, and the title loses its parenthesised
        // suffix but keeps the space before it. 1.99 / 0.70 = 2.843 shows as 2,84 €, in the
        // store's own layout.
        assertPack(packs.getChildAt(0), "fresh.pack.large", "700", "Large pack ", "2,84 €", "-30%", "1,99 €");
        // 9.99 / 0.85 = 11.753, shown as 11,75 €.
        assertPack(packs.getChildAt(1), "fresh.pack.medium", "350", "Medium pack ", "11,75 €", "-15%", "9,99 €");
        assertPack(packs.getChildAt(2), "fresh.pack.small", "100", "Small pack ", "10,99 €", null, null);
    }

    private static LinearLayout packsOf(Activity market) throws Exception {
        LinearLayout packs = (LinearLayout) market.findViewById(R.id.inAppBillingLinearLayout);
        // Cards appear only after the store's details are read, so this polls until all three are
        // there.
        waitFor("the packs", () -> packs.getChildCount() == 3);
        return packs;
    }

    /** A pack card: the buy button's price (struck through with a discount), the discount, the price paid. */
    private static void assertPack(View pack, String sku, String iceCreams, String description, String price,
                                   String discount, String discountedPrice) {
        // Each card is tagged with its sku.
        assertEquals(sku, pack.getTag());
        assertEquals(iceCreams, text(pack, R.id.packNumberOfIceCreamTextView));
        assertEquals(description, text(pack, R.id.packDescriptionTextView));
        assertEquals(price, text(pack, R.id.packBuyButton));
        // The plain buy button is enabled only on a card without a discount; when there is none,
        // both discount views are gone.
        assertEquals(discount == null, pack.findViewById(R.id.packBuyButton).isEnabled());
        if (discount == null) {
            assertEquals(View.GONE, pack.findViewById(R.id.discountTextView).getVisibility());
            assertEquals(View.GONE, pack.findViewById(R.id.packDiscountBuyButton).getVisibility());
        } else {
            assertEquals(discount, text(pack, R.id.discountTextView));
            assertEquals(discountedPrice, text(pack, R.id.packDiscountBuyButton));
        }
    }

    private static JSONArray purchasesOf(JSONObject member) throws Exception {
        // PurchaseItem rows are found by the user pointer of the member.
        return Backend.find("PurchaseItem", new JSONObject().put("user", Backend.pointer("_User", member.getString("objectId"))));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the in-app store screen: it shows the user's points, loads active Android products from
 * Parse after a one-second delay, fetches their billing details and lays them out as cards sorted
 * by price. Control passes through callbacks in order: product query, billing setup when needed,
 * inventory fetch, then setUpItems. A tapped card starts the purchase flow; a successful purchase
 * is saved to Parse, and three seconds later the inventory is refreshed, the saved record re-read
 * and purchases flagged consumed on the server are consumed before the screen finishes with
 * RESULT_OK. Each callback holds the activity weakly and does nothing once it is gone.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.ProductItem;
import net.jalvivia.android.fresh.model.PurchaseItem;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.InAppBillingManager;
import net.jalvivia.android.fresh.utils.PriceUtils;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;
import net.jalvivia.android.fresh.widget.InAppItemCardView;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InAppMarketActivity extends AppCompatActivity {

    private static final String ANDROID = "android";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards every result to the
     * IabHelper, which picks out the ones for the flow.
     */
    public static final int REQUEST_PURCHASE_FLOW = 10;
    /**
     * Delay in milliseconds before the product query starts; it is applied once, in onCreate.
     */
    private static final int RETRIEVE_ITEM_DELAY_MILLIS = 1000;

    /**
     * The bound views are assigned by ButterKnife.bind in onCreate, so they are null before that
     * call and after the binder's unbind.
     */
    @Bind(R.id.inAppBillingLinearLayout)
    LinearLayout inAppBillingLinearLayout;

    @Bind(R.id.userIceCreamTextView)
    TextView userIceCreamTextView;

    @Bind(R.id.contentLoadingProgressBar)
    ProgressBar contentLoadingProgressBar;

    @Bind(R.id.textCguIAB)
    TextView textCguIAB;

    @Bind(R.id.coolerImageView)
    ImageView coolerImageView;

    /**
     * Taken from the application rather than created here; initialize checks isInitialized before
     * asking it to set up billing.
     */
    private InAppBillingManager inAppBillingManager;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here,
     * including the inventory refresh, runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set in initialize and read by retrieveInventory and getProductItemBySku, so it must be set
     * before either of them runs.
     */
    private List<ProductItem> productItemList;
    /**
     * Set when a purchase succeeds and dismissed when consumption finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Blocks a second purchase flow while one is open; set on a card click and cleared only when
     * the IabHelper handles an activity result.
     */
    private boolean isPurchaseFlowLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_market);
        ButterKnife.bind(this);
        // ORs the underline flag into the current flags so the other paint flags are kept.
        textCguIAB.setPaintFlags(textCguIAB.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        User user = (User) ParseUser.getCurrentUser();
        int credit = user.getPoints();
        // The cooler image shows level 1 for a positive balance and level 0 for zero or a negative
        // value.
        if (credit > 0) {
            coolerImageView.setImageLevel(1);
        } else {
            coolerImageView.setImageLevel(0);
        }
        userIceCreamTextView.setText(String.valueOf(credit));
        inAppBillingManager = ParseApplication.from(this).getInAppBillingManager();
        // The runnable holds the activity weakly, so if the activity is gone when the one-second
        // delay ends, no query is made.
        handler.postDelayed(new RetrieveProductItemRunnable(this), RETRIEVE_ITEM_DELAY_MILLIS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared only when the helper reports the result as its own; other results
        // leave it set.
        if (inAppBillingManager.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            isPurchaseFlowLaunched = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the terms screen and from the purchase
        // flow.
        ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_IN_APP_BILLING");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.textCguIAB)
    public void onTextCguIABClicked() {
        Intent intent = new Intent(this, CguActivity.class);
        intent.putExtra(CguActivity.IS_CGU, true);
        startActivity(intent);
    }

    private void initialize(List<ProductItem> productItemList) {
        this.productItemList = productItemList;
        // Its success callback leads to retrieveInventory, the same step taken directly when
        // billing is already set up.
        if (!inAppBillingManager.isInitialized()) {
            inAppBillingManager.initialize(new InAppBillingOnInitializationListener(this));
        } else {
            retrieveInventory();
        }
    }

    private void retrieveInventory() {
        // Only products whose isActive flag is true are requested, even though the query already
        // filters on it; an empty list is still passed to the manager.
        List<String> skus = new ArrayList<>();
        for (ProductItem productItem : productItemList) {
            if (productItem.getIsActive())
                skus.add(productItem.getSku());
        }
        inAppBillingManager.retrieveInventory(skus,
                new InAppBillingOnRequestInventoryListener(this));
    }

    private void setUpItems() {
        // Hides the spinner before the cards are built, whether or not any card ends up shown.
        contentLoadingProgressBar.setVisibility(View.GONE);
        List<SkuDetails> skuDetailsList = inAppBillingManager.getInventory().getAllSkuDetails();
        // Sorting by ascending price makes index i below the price rank: the cheapest sku gets the
        // one-ice-cream picture, the next two and the third three. Ranks from 3 up get no picture,
        // and skus with no matching product still use up a rank.
        Collections.sort(skuDetailsList, new SkuDetailsComparator());
        // True once any shown product has a discount; it decides whether the discount views are
        // hidden after the loop.
        boolean asADiscountToShow = false;
        for (int i=0;i<skuDetailsList.size();i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            ProductItem productItem = getProductItemBySku(skuDetails.getSku());
            if (productItem != null) {
                InAppItemCardView item = new InAppItemCardView(this);
                item.setDescription(skuDetails.getTitle());
                item.setNumberofIceCream(productItem.getGain());

                if (productItem.getDiscount() > 0) {
                    asADiscountToShow = true;
                    item.setPackDiscountBuyButton(skuDetails.getPrice());
                    item.setDiscountTextView(getString(R.string.in_app_billing_discount, productItem.getDiscount()));
                    // Works back from the discounted store price to the undiscounted one: for a
                    // price of 8.00 and a discount of 20, 100 * 8.00 / 80 gives 10.00. Locale.US
                    // keeps a dot as the decimal separator before the figure is passed with the
                    // original price text to replacePrice.
                    float price = PriceUtils.extractPrice(skuDetails.getPrice());
                    price = 100 * price / (float) (100 - productItem.getDiscount());
                    String newPrice = PriceUtils.replacePrice(skuDetails.getPrice(), String.format(Locale.US, "%.2f", price));
                    // The rebuilt price is shown with the flag true; the real store price was
                    // already placed on the discount buy button above.
                    item.setPrice(newPrice.toUpperCase(), true);
                } else {
                    item.setPrice(skuDetails.getPrice(), false);
                }

                switch (i) {
                    case 0:
                        item.setIceCreamSource(R.drawable.glace_inappbilling);
                        break;
                    case 1:
                        item.setIceCreamSource(R.drawable.two_glaces_in_app);
                        break;
                    case 2:
                        item.setIceCreamSource(R.drawable.three_glaces_in_app);
                }

                // The sku tag keeps one card per sku in the layout, so running setUpItems again
                // adds no duplicates; weight 1 gives every card an equal share of the spare space.
                if (inAppBillingLinearLayout.findViewWithTag(skuDetails.getSku())==null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    item.setLayoutParams(params);
                    inAppBillingLinearLayout.addView(item);
                    // This tag is what findViewWithTag matches here and in the hiding loop below.
                    item.setTag(skuDetails.getSku());
                    item.setOnClickListener(new OnProductClickListener(skuDetails.getSku()));
                }

                // add animation
                item.setScaleX(0);
                item.setScaleY(0);
                item.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(500)
                        .setInterpolator(new BounceInterpolator())
                        .start();
            }
        }

        // Hiding is all or nothing: when no shown product has a discount, every card loses its
        // discount label and discount button, and when any has one this loop does not run.
        if (!asADiscountToShow) {
            for (int i=0;i<skuDetailsList.size();i++) {
                String sku = skuDetailsList.get(i).getSku();
                InAppItemCardView inAppItemCardView = inAppBillingLinearLayout.findViewWithTag(sku);
                inAppItemCardView.hideDiscountTextView();
                inAppItemCardView.hidePackDiscountBuyButton();
            }
        }
    }

    private void retrieveProductItems() {
        // Asks Parse for the active Android products; the result goes to ProductItemFindCallback.
        ParseQuery<ProductItem> query = ParseQuery.getQuery(ProductItem.class);
        query.whereEqualTo("platform", ANDROID);
        query.whereEqualTo("isActive", true);
        query.findInBackground(new ProductItemFindCallback(this));
    }

    /**
     * @return a ProductItem from a sku.
     */
    @Nullable
    private ProductItem getProductItemBySku(String sku) {
        // Linear scan returning the first product with that sku; setUpItems skips skus that give
        // null.
        for (ProductItem productItem : productItemList) {
            if (productItem.getSku().equals(sku))
                return productItem;
        }
        return null;
    }

    /**
     * Logs the click and launches the purchase flow for a sku.
     */
    private class OnProductClickListener implements View.OnClickListener {

        /**
         * The sku this card buys, also sent as PRODUCT_ID in the click event.
         */
        final String sku;

        OnProductClickListener(String sku) {
            this.sku = sku;
        }

        @Override
        public void onClick(View v) {
            // The click is logged even when a flow is already open and no new one starts.
            logProductClick();
            if (!isPurchaseFlowLaunched) {
                isPurchaseFlowLaunched = true;
                // The purchase result comes back through onActivityResult under
                // REQUEST_PURCHASE_FLOW and then reaches OnIabPurchaseFinishedListener.
                inAppBillingManager.getIabHelper().launchPurchaseFlow(InAppMarketActivity.this,
                        sku, REQUEST_PURCHASE_FLOW,
                        new OnIabPurchaseFinishedListener(InAppMarketActivity.this));
            }
        }

        private void logProductClick() {
            JSONObject jsonObject = new JSONObject();
            // If the put fails, the event is still logged, with an empty object.
            try {
                jsonObject.put("PRODUCT_ID", sku);
            } catch (JSONException e) {
                // empty
            }
            ParseApplication.from(InAppMarketActivity.this).getTrackingManager().logEvent
                    ("EVENT_PRODUCT_BUY", jsonObject);
        }
    }

    private class RetrieveProductItemRunnable extends WeakReferenceWrapper<InAppMarketActivity>
            implements Runnable {

        RetrieveProductItemRunnable(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void run() {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                inAppMarketActivity.retrieveProductItems();
            }
        }
    }

    private static class InAppBillingOnRequestInventoryListener
            extends WeakReferenceWrapper<InAppMarketActivity> implements InAppBillingManager.OnRequestInventoryListener {

        InAppBillingOnRequestInventoryListener(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void success(Inventory inventory) {
            Timber.d("Retrieve all the inventory...");
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                inAppMarketActivity.setUpItems();
            }
        }

        @Override
        public void error(String message) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                Toast.makeText(inAppMarketActivity,
                        R.string.in_app_billing_common_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static class ProductItemFindCallback extends WeakReferenceWrapper<InAppMarketActivity>
            implements FindCallback<ProductItem> {

        public ProductItemFindCallback(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void done(List<ProductItem> list, ParseException e) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                if (e == null) {
                    inAppMarketActivity.initialize(list);
                } else {
                    Toast.makeText(inAppMarketActivity, R.string.in_app_billing_error_service_down,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static class PurchaseItemFindCallback extends WeakReferenceWrapper<InAppMarketActivity>
            implements FindCallback<PurchaseItem> {

        public PurchaseItemFindCallback(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void done(List<PurchaseItem> list, ParseException e) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                if (e == null) {
                    List<Purchase> purchaseList = inAppMarketActivity.inAppBillingManager
                            .getInventory().getAllPurchases();
                    List<Purchase> purchaseToConsume = new ArrayList<>();
                    for (PurchaseItem purchaseItem : list) {
                        for (Purchase purchase : purchaseList) {
                            if (purchaseItem.getOrderId().equals(purchase.getOrderId()) &&
                                    purchaseItem.getConsumed()) {
                                purchaseToConsume.add(purchase);
                            }
                        }
                    }

                    // Consumption is requested even for an empty list, and its listener is what
                    // dismisses the dialog and closes the screen.
                    inAppMarketActivity.inAppBillingManager.getIabHelper().consumeAsync(
                            purchaseToConsume, new ConsumePurchaseMultiFinishedListener
                                    (getReference()));
                } else {
                    Toast.makeText(inAppMarketActivity, R.string.in_app_billing_error_purchase_down,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static class SavePurchaseInBackgroundCallback
            extends WeakReferenceWrapper<InAppMarketActivity> implements SaveCallback {

        /**
         * Wait in milliseconds between the server save and the consumption step.
         */
        public static final int DELAY_TO_RUN_ACTION = 3000;
        private Purchase info;

        public SavePurchaseInBackgroundCallback(@NonNull InAppMarketActivity object, Purchase info) {
            super(object);
            this.info = info;
        }

        @Override
        public void done(ParseException e) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                if (e == null) {
                    // After the record is saved, consumption is scheduled on the main-thread
                    // handler three seconds later.
                    inAppMarketActivity.handler.postDelayed(new ConsumePurchaseItemRunnable
                                    (getReference(), info),
                            DELAY_TO_RUN_ACTION);
                } else {
                    Toast.makeText(inAppMarketActivity, R.string.in_app_billing_error_purchase_down,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static class OnIabPurchaseFinishedListener
            extends WeakReferenceWrapper<InAppMarketActivity>
            implements IabHelper.OnIabPurchaseFinishedListener {

        public OnIabPurchaseFinishedListener(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            InAppMarketActivity inAppMarketActivity = getReference();
            // A failed, cancelled or null result does nothing here: no record is saved and no
            // dialog appears.
            if (inAppMarketActivity != null && result != null && result.isSuccess()) {
                // The record links the current Parse user to the purchase, and the save callback
                // carries the purchase on to the consumption step.
                PurchaseItem purchaseItem = PurchaseItem.create(ParseUser.getCurrentUser(), info);
                purchaseItem.saveInBackground(new SavePurchaseInBackgroundCallback
                        (inAppMarketActivity, info));
                // Indeterminate and not cancellable, so the user waits until
                // ConsumePurchaseMultiFinishedListener dismisses it.
                inAppMarketActivity.progressDialog = ProgressDialog.show(inAppMarketActivity,
                        inAppMarketActivity.getString(R.string
                                .in_app_billing_consume_purchase_loading),
                        inAppMarketActivity.getString(R.string.in_app_billing_consume_purchase_message), true, false);
            }
        }
    }

    private static class InAppBillingOnInitializationListener
            extends WeakReferenceWrapper<InAppMarketActivity>
            implements InAppBillingManager.OnInitializationListener {

        public InAppBillingOnInitializationListener(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void success() {
            Timber.d("In App billing initialized");
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                inAppMarketActivity.retrieveInventory();
            }
        }

        @Override
        public void error(String message) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                Toast.makeText(inAppMarketActivity, R.string.in_app_billing_common_error,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private static class ConsumePurchaseItemRunnable
            extends WeakReferenceWrapper<InAppMarketActivity> implements Runnable {

        private Purchase info;

        public ConsumePurchaseItemRunnable(@NonNull InAppMarketActivity object, Purchase info) {
            super(object);
            this.info = info;
        }

        @Override
        public void run() {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                // Refreshed on the main thread before the query, so the inventory later read in
                // PurchaseItemFindCallback is current.
                inAppMarketActivity.inAppBillingManager.refreshInventoryNonAsync();
                // Looks up this user's saved record for the same order id.
                ParseQuery<PurchaseItem> query = ParseQuery.getQuery(
                        PurchaseItem.class)
                        .whereEqualTo("user", ParseUser.getCurrentUser())
                        .whereEqualTo("orderId", info.getOrderId());
                query.findInBackground(new PurchaseItemFindCallback(inAppMarketActivity));
            }
        }
    }

    private static class ConsumePurchaseMultiFinishedListener
            extends WeakReferenceWrapper<InAppMarketActivity>
            implements IabHelper.OnConsumeMultiFinishedListener {

        public ConsumePurchaseMultiFinishedListener(@NonNull InAppMarketActivity object) {
            super(object);
        }

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            InAppMarketActivity inAppMarketActivity = getReference();
            if (inAppMarketActivity != null) {
                inAppMarketActivity.progressDialog.dismiss();
                inAppMarketActivity.setResult(Activity.RESULT_OK);
                inAppMarketActivity.finish();
            }
        }
    }

    /**
     * Sorts sku details by ascending price.
     */
    private static class SkuDetailsComparator implements Comparator<SkuDetails> {

        @Override
        public int compare(SkuDetails lhs, SkuDetails rhs) {
            float lhsPriceExtracted = PriceUtils.extractPrice(lhs.getPrice());
            float rhsPriceExtracted = PriceUtils.extractPrice(rhs.getPrice());

            return lhsPriceExtracted > rhsPriceExtracted ? 1 : (lhsPriceExtracted < rhsPriceExtracted ? -1 : 0);
        }
    }
}

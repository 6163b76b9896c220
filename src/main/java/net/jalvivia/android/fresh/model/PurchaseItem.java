/*
 * Parse-backed record of an in-app billing purchase tied to a user. create copies each field of a
 * billing-library Purchase into a new object and marks it unconsumed. The accessors then read and
 * write those fields through the public key constants, and setConsumed can flip the flag later.
 * create does not save the object it returns.
 */
package net.jalvivia.android.fresh.model;

import com.android.vending.billing.util.Purchase;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("PurchaseItem")
public class PurchaseItem extends ParseObject {

    public static final String USER = "user";
    public static final String ITEM_TYPE = "itemType";
    public static final String ORDER_ID = "orderId";
    public static final String PACKAGE_NAME = "packageName";
    public static final String SKU = "sku";
    public static final String PURCHASE_TIME = "purchaseTime";
    public static final String PURCHASE_STATE = "purchaseState";
    public static final String DEVELOPER_PAYLOAD = "developerPayload";
    public static final String TOKEN = "token";
    public static final String CONSUMED = "consumed";

    public User getUser() {
        return (User) this.getParseUser(USER);
    }

    public void setUser(ParseUser user) {
        this.put(USER, user);
    }

    public String getItemType() {
        return this.getString(ITEM_TYPE);
    }

    public void setItemType(String itemType) {
        this.put(ITEM_TYPE, itemType);
    }

    public String getOrderId() {
        return this.getString(ORDER_ID);
    }

    public void setOrderId(String orderId) {
        this.put(ORDER_ID, orderId);
    }

    public String getPackageName() {
        return this.getString(PACKAGE_NAME);
    }

    public void setPackageName(String packageName) {
        this.put(PACKAGE_NAME, packageName);
    }

    public String getSku() {
        return this.getString(SKU);
    }

    public void setSku(String sku) {
        this.put(SKU, sku);
    }

    /**
     * Stored as a long and read back with getLong, so the value keeps its full range.
     */
    public long getPurchaseTime() {
        return this.getLong(PURCHASE_TIME);
    }

    public void setPurchaseTime(long purchaseTime) {
        this.put(PURCHASE_TIME, purchaseTime);
    }

    /**
     * The int state is copied unchanged from the billing library's Purchase.
     */
    public int getPurchaseState() {
        return this.getInt(PURCHASE_STATE);
    }

    public void setPurchaseState(int pPurchaseState) {
        this.put(PURCHASE_STATE, pPurchaseState);
    }

    public String getDeveloperPayload() {
        return this.getString(DEVELOPER_PAYLOAD);
    }

    public void setDeveloperPayload(String developerPayload) {
        this.put(DEVELOPER_PAYLOAD, developerPayload);
    }

    public String getToken() {
        return this.getString(TOKEN);
    }

    public void setToken(String token) {
        this.put(TOKEN, token);
    }

    /**
     * Returns false when the field was never set, which matches the value create writes.
     */
    public boolean getConsumed() {
        return this.getBoolean(CONSUMED);
    }

    public void setConsumed(boolean pConsumed) {
        this.put(CONSUMED, pConsumed);
    }

    /**
     * Copies field by field: each setter receives the matching Purchase getter's value unchanged,
     * and the current user is attached as given. consumed always starts false, and saving the
     * result is left to the caller.
     */
    public static PurchaseItem create(ParseUser pCurrentUser, Purchase pPurchase) {
        PurchaseItem item = new PurchaseItem();
        item.setUser(pCurrentUser);
        item.setItemType(pPurchase.getItemType());
        item.setOrderId(pPurchase.getOrderId());
        item.setPackageName(pPurchase.getPackageName());
        item.setSku(pPurchase.getSku());
        item.setPurchaseTime(pPurchase.getPurchaseTime());
        item.setPurchaseState(pPurchase.getPurchaseState());
        item.setDeveloperPayload(pPurchase.getDeveloperPayload());
        item.setToken(pPurchase.getToken());
        item.setConsumed(false);
        return item;
    }
}

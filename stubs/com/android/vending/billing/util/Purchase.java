/*
 * Stand-in for the in-app billing helper's Purchase: one purchase, read from the market's purchase
 * JSON (orderId, packageName, productId, purchaseTime, purchaseState, developerPayload,
 * purchaseToken).
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
        // Only purchaseToken is read here, whereas the helper's Purchase first tries a "token" key
        // and falls back to purchaseToken.
        token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    /**
     * This getter and getSignature are package-private in this stub, while the helper's Purchase
     * makes them public.
     */
    String getOriginalJson() {
        return originalJson;
    }

    String getSignature() {
        return signature;
    }
}

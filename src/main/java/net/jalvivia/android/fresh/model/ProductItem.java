/*
 * Parse-backed store product with a SKU, name, active flag, platform, point gain and discount.
 * Each field is read and written through the public key constants, so other code can name the same
 * stored fields.
 */
package net.jalvivia.android.fresh.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("ProductItem")
public class ProductItem extends ParseObject {

    public static final String SKU = "sku";
    public static final String NAME = "name";
    public static final String IS_ACTIVE = "isActive";
    public static final String PLATFORM = "platform";
    public static final String GAIN = "gain";
    public static final String DISCOUNT = "discount";

    public void setSku(String sku) {
        this.put(SKU, sku);
    }

    public String getSku() {
        return this.getString(SKU);
    }

    public void setName(String name) {
        this.put(NAME, name);
    }

    public String getName() {
        return this.getString(NAME);
    }

    public void setIsActive(Boolean pIsActive) {
        this.put(IS_ACTIVE, pIsActive);
    }

    /**
     * Returns a primitive from getBoolean, so an absent field reads as false, while the setter
     * accepts a boxed Boolean.
     */
    public boolean getIsActive() {
        return this.getBoolean(IS_ACTIVE);
    }

    public void setGain(int pGain) {
        this.put(GAIN, pGain);
    }

    public int getGain() {
        return this.getInt(GAIN);
    }

    /**
     * Returns 0 when no discount is stored.
     */
    public int getDiscount() { return this.getInt(DISCOUNT); }

    public void setDiscount(int pDiscount) { this.put(DISCOUNT, pDiscount); }

    public String getPlatform() { return this.getString(PLATFORM); }

    public void setPlatform (String pPlatform) {this.put(PLATFORM, pPlatform);}
}

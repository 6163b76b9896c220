/*
 * Parse-backed holder for app-wide settings: point costs and gains, starting search filters,
 * freezer limits, store and legal URLs, the required Android version and feature switches. Each
 * accessor maps a getter or setter to one field of the stored object, so values are whatever the
 * object holds when read. Per the Parse SDK, numeric getters give 0 and boolean getters give false
 * for absent fields.
 */
package net.jalvivia.android.fresh.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Configuration")
public class Configuration extends ParseObject {

    public int getLikeCost() {
        return this.getInt("likeCost");
    }

    public void setLikeCost(int likeCost) {
        this.put("likeCost", likeCost);
    }

    public int getDailyGain() {
        return this.getInt("dailyGain");
    }

    /**
     * Returns a boxed Boolean built from getBoolean, so it is never null, and an absent field
     * reads as false.
     */
    public Boolean getUseMorphing() { return this.getBoolean("useMorphing"); };

    public void setDailyGain(int dailyGain) {
        this.put("dailyGain", dailyGain);
    }

    public int getPeremptionHourLimit() {
        return this.getInt("peremptionHourLimit");
    }

    public void setPeremptionHourLimit(int peremptionHourLimit) {
        this.put("peremptionHourLimit", peremptionHourLimit);
    }

    public int getMutualMatchGain() {
        return this.getInt("mutualMatchGain");
    }

    public void setMutualMatchGain(int mutualMatchGain) {
        this.put("mutualMatchGain", mutualMatchGain);
    }

    public int getStartPoints() {
        return this.getInt("startPoints");
    }

    public void setStartPoints(int startPoints) {
        this.put("startPoints", startPoints);
    }

    public int getStartSearchDistance() {
        return this.getInt("startSearchDistance");
    }

    public void setStartSearchDistance(int startSearchDistance) {
        this.put("startSearchDistance", startSearchDistance);
    }

    public int getStartMinAge() {
        return this.getInt("startMinAge");
    }

    public void setStartMinAge(int startMinAge) {
        this.put("startMinAge", startMinAge);
    }

    public int getStartMaxAge() {
        return this.getInt("startMaxAge");
    }

    public void setStartMaxAge(int startMaxAge) {
        this.put("startMaxAge", startMaxAge);
    }

    /**
     * Stored and returned as a plain string; the result is null when the field is absent.
     */
    public String getInAppBillingKey() {
        return this.getString("inAppBillingKey");
    }

    public void setInAppBillingKey(String inAppBillingKey) {
        this.put("inAppBillingKey", inAppBillingKey);
    }

    /**
     * Kept as a string, so any version comparison is left to the caller.
     */
    public String getMandatoryVersionAndroid() {
        return this.getString("mandatoryVersionAndroid");
    }

    public void setMandatoryVersionAndroid(String mandatoryVersionAndroid) {
        this.put("mandatoryVersionAndroid", mandatoryVersionAndroid);
    }

    public String getUrlStoreAndroid() {
        return this.getString("urlStoreAndroid");
    }

    public void setUrlStoreAndroid(String urlStoreAndroid) {
        this.put("urlStoreAndroid", urlStoreAndroid);
    }

    public String getCguUrl() {
        return this.getString("cguUrl");
    }

    public void setCguUrl(String cguUrl) {
        this.put("cguUrl", cguUrl);
    }

    /**
     * The stored key is spelled "privacyURL" while the accessor uses Url. Server code and queries
     * must use the key exactly as written here.
     */
    public String getPrivacyUrl() {
        return this.getString("privacyURL");
    }

    public void setPrivacyUrl(String privacyURL) {
        this.put("privacyURL", privacyURL);
    }

    public int getFreezerLimit() {
        return this.getInt("freezerLimit");
    }

    public void setFreezerLimit(int freezerLimit) {
        this.put("freezerLimit", freezerLimit);
    }

    public int getFreezerCost() {
        return this.getInt("freezerCost");
    }

    public void setFreezerCost(int freezerCost) {
        this.put("freezerCost", freezerCost);
    }

    public int getMaxSearchDistance() {
        return this.getInt("maxSearchDistance");
    }

    /**
     * Uses the same boxed pattern as getUseMorphing, so an absent field reads as false. The setter
     * takes a primitive, so null cannot be stored through it.
     */
    public Boolean getAlgoInList() { return this.getBoolean("algoInList"); }

    public void setAlgoInList(boolean algoInList) { this.put("algoInList", algoInList); }

}

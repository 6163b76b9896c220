/*
 * Stand-in for Google Play services' Status: the outcome code of a call, 0 or less for success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final Status RESULT_SUCCESS = new Status(0, null);
    public static final Status RESULT_TIMEOUT = new Status(15, "TIMEOUT");
    public static final Status RESULT_INTERRUPTED = new Status(14, "INTERRUPTED");

    /**
     * Holds no resolution PendingIntent, unlike the Play services Status, so no failure can offer
     * one.
     */
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}

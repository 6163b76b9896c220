/*
 * Stand-in for the in-app billing helper's IabException: a blocking billing call that failed.
 */
package com.android.vending.billing.util;

public class IabException extends Exception {

    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    IabResult getResult() {
        return result;
    }
}

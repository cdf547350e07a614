/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's callers (GIAP,
 * Product), with only the members they use. It answers unpaid: nothing is ever bought or owned. The answer of a billing call: a BillingClient.BillingResponseCode and a message.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ": " + debugMessage + "}";
    }
}

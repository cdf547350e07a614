/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's callers (GIAP,
 * Product), with only the members they use. It answers unpaid: nothing is ever bought or owned. Told when the connection to billing is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

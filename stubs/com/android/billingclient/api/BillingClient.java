/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's callers (GIAP,
 * Product), with only the members they use. It answers unpaid: it connects, owns no purchases,
 * describes each asked-for product by its id alone (no price), and every purchase flow ends with
 * USER_CANCELED and no purchase; consuming or acknowledging answers ITEM_NOT_OWNED. All answers
 * come later on the main thread, as from the real service.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected to the billing stand-in")));
    }

    private BillingResult notConnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected: call startConnection first");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = connected ? new BillingResult(BillingResponseCode.OK, "no purchases") : notConnected();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.products) {
                if (product != null && product.productId != null) {
                    details.add(new ProductDetails(product.productId, product.productType, product.productId, null));
                }
            }
        }
        final BillingResult result = connected ? new BillingResult(BillingResponseCode.OK, "") : notConnected();
        mainHandler.post(() -> listener.onProductDetailsResponse(result, details));
    }

    /**
     * Starts the (stand-in) purchase flow; it ends unpaid: the purchases listener hears
     * USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return notConnected();
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "no payment is possible with the billing stand-in"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "purchase flow started");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "nothing is owned"), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "nothing is owned")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

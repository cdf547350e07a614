/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's callers (GIAP,
 * Product), with only the members they use. It answers unpaid: nothing is ever bought or owned. Which kind of purchases to list.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}

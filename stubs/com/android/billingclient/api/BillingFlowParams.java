/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a billing service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's callers (GIAP,
 * Product), with only the members they use. It answers unpaid: nothing is ever bought or owned. What a purchase flow is asked to buy.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<ProductDetailsParams> list = new ArrayList<>();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            list.clear();
            if (productDetailsParamsList != null) list.addAll(productDetailsParamsList);
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(new ArrayList<>(list));
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}

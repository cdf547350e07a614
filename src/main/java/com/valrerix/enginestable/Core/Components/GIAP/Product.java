/*
 * Display model built from billing ProductDetails: it keeps the details for startBuy and extracts
 * the title, the one-time price, the currency, the id and an icon from the matching ProductDic
 * entry.
 */
package com.valrerix.enginestable.Core.Components.GIAP;

import com.android.billingclient.api.ProductDetails;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Product {
    private String tittle, cost, currency, id;
    private int icon;

    private ProductDetails skuDetails;

    /**
     * With null details every string field stays null and icon stays 0.
     */
    public Product(final ProductDetails skuDetails) {
        this.skuDetails = skuDetails;

        if (skuDetails != null) {
            // Strips one trailing parenthesized suffix together with its leading space, so "100
            // Coins (My Game)" becomes "100 Coins"; a title without such a suffix is kept as is.
            Pattern reg = Pattern.compile("(?> \\(.+?\\))$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = reg.matcher(skuDetails.getTitle());
            tittle = matcher.replaceAll("");
            // Products without a one-time offer keep a null cost and currency.
            if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                currency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                cost = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
            id = skuDetails.getProductId();

            ProductItem item = ProductDic.findFromCode(skuDetails.getProductId());
            if (item != null) {
                icon = item.getIcon();
            }
        }
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }

    public String getTittle() {
        return tittle;
    }

    public String getCost() {
        return cost;
    }

    public String getCurrency() {
        return currency;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }
}

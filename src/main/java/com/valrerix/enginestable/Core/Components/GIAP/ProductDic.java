package com.valrerix.enginestable.Core.Components.GIAP;

import com.valrerix.enginestable.R;

/**
 * The in-app products the store sells, in display order: coin packs ("COINS", quantity = coins) and the
 * Plus subscription ("PREMIUM"). The codes are the product ids asked from the billing service.
 */
public class ProductDic {

    public static final ProductItem[] productItemList = new ProductItem[]{
            new ProductItem("coins_100", R.drawable.coin_shadow, "COINS", 100),
            new ProductItem("coins_500", R.drawable.coin_shadow, "COINS", 500),
            new ProductItem("coins_1000", R.drawable.coin_shadow, "COINS", 1000),
            new ProductItem("plus_premium", R.drawable.coin_shadow, "PREMIUM", 1)
    };

    // The item of a product id, or null when the store does not sell it
    public static ProductItem findFromCode(String code) {
        for (ProductItem item : productItemList) {
            if (item.getCode().equals(code)) return item;
        }
        return null;
    }
}

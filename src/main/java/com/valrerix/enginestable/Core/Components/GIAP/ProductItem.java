/*
 * Static description of a store product: its billing product id, icon id, type such as "COINS" and
 * the quantity it credits.
 */
package com.valrerix.enginestable.Core.Components.GIAP;

public class ProductItem {
    private String code, type;
    private int icon, quantity;

    /**
     * The code must match the billing product id, because lookups and ordering compare against it.
     */
    public ProductItem(String code, int icon, String type, int quantity) {
        this.code = code;
        this.icon = icon;
        this.type = type;
        this.quantity = quantity;
    }

    public String getCode() {
        return code;
    }

    public int getIcon() {
        return icon;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getType() {
        return type;
    }
}

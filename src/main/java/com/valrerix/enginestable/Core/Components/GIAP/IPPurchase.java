/*
 * Holds one purchase reported by the billing service: six identifying strings fixed at
 * construction, plus progress that GIAP updates as it works. sent and consumed start false and can
 * only be set to true. sendTries and consumeTries start at 0 and only count up. acknow can be set
 * either way.
 */
package com.valrerix.enginestable.Core.Components.GIAP;

/**
 * A purchase the billing service reported, with how far GIAP got with it: sent to the server, consumed,
 * acknowledged, and how many times each was tried.
 */
public class IPPurchase {
    private final String orderID, packageName, productID, time, state, token;
    private boolean sent, consumed, acknow;
    private int sendTries, consumeTries;

    public IPPurchase(String orderID, String packageName, String productID, String time, String state, String token) {
        this.orderID = orderID;
        this.packageName = packageName;
        this.productID = productID;
        this.time = time;
        this.state = state;
        this.token = token;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductID() {
        return productID;
    }

    public String getTime() {
        return time;
    }

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent() {
        sent = true;
    }

    public int getSendTries() {
        return sendTries;
    }

    public void addSendTry() {
        // No limit is kept here; the count only grows.
        sendTries++;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed() {
        consumed = true;
    }

    public int getConsumeTries() {
        return consumeTries;
    }

    public void addConsume() {
        consumeTries++;
    }

    public boolean isAcknow() {
        return acknow;
    }

    /**
     * Unlike setSent and setConsumed, this can also clear the flag.
     */
    public void setAcknow(boolean acknow) {
        this.acknow = acknow;
    }
}

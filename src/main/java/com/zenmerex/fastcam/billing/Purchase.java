/*
 * Immutable record that only billing-package code can build, since the constructor is
 * package-private; Inventory keys instances by getSku, and the payload comes back as given, so a
 * caller can compare it with what it passed at launch.
 */
package com.zenmerex.fastcam.billing;

/**
 * One owned item: its SKU, the order id of the transaction and the developer payload given at
 * launch.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String payload;

    Purchase(final String sku, final String orderId, final String payload) {
        this.sku = sku;
        this.orderId = orderId;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }
}

/*
 * Keyed by SKU, so a second purchase with the same SKU replaces the first; additions are
 * package-private, so only billing code fills it.
 */
package com.zenmerex.fastcam.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as an inventory query found them.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(final Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Returns null when the SKU is not owned.
     */
    public Purchase getPurchase(final String sku) {
        return purchases.get(sku);
    }
}

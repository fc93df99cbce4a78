/*
 * Check result.isSuccess before reading the inventory.
 */
package com.zenmerex.fastcam.billing;

/**
 * Told when an inventory query has ended. The inventory is only meaningful on success.
 */
public interface OnInventoryQueriedListener {
    public void onInventoryQueried(BillingResult result, Inventory inventory);
}

/*
 * Check result.isSuccess before using the purchase, which may be null.
 */
package com.zenmerex.fastcam.billing;

/**
 * Told when a purchase flow has ended. The purchase is null unless the result is a success.
 */
public interface OnPurchaseFinishedListener {
    public void onPurchaseFinished(BillingResult result, Purchase purchase);
}

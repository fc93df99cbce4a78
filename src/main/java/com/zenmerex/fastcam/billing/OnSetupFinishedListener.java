/*
 * The result's isSuccess tells whether setup worked.
 */
package com.zenmerex.fastcam.billing;

/**
 * Told once the billing helper's setup has ended, with its outcome.
 */
public interface OnSetupFinishedListener {
    public void onSetupFinished(BillingResult result);
}

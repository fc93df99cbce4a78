/*
 * Handles the end of helper setup. On failure it logs and returns without firing any callback. On
 * success it queries inventory through the shared static helper into the manager's
 * inventoryListener, but only while the static needsCheck is still true.
 */
package com.zenmerex.fastcam.billing;

import android.util.Log;

import com.zenmerex.fastcam.Analytics;

class SetupFinishedListener implements OnSetupFinishedListener {
    final BillingManager manager;

    SetupFinishedListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(final BillingResult result) {
        Log.d(BillingManager.logTag, "Setup finished.");

        // A failed setup fires no onLocked and leaves doCheck as saved, so a later
        // checkBillingState tries setup again.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d(BillingManager.logTag, "Problem setting up in-app billing: " + result);
            return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(BillingManager.logTag, "Setup successful. Querying inventory.");

        // needsCheck is read when setup finishes, not when it started, so a check cleared in
        // between skips the query.
        if (BillingManager.needsCheck) {
            try {
                // Exceptions from the query are printed and reported; the caller is not told.
                BillingManager.helper.queryInventory(manager.inventoryListener);
            } catch (final Exception e) {
                e.printStackTrace();
                Analytics.sendException(manager.context, e, true);
            }
        }
    }
}

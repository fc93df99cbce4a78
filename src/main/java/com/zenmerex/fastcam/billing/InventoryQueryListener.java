/*
 * Handles the inventory query result. On failure it reports locked and returns early, leaving
 * doCheck set so the next checkBillingState queries again. On success the user is premium when a
 * "removeads" purchase exists and passes verifyPurchase. The "open" pref and unlocked are saved to
 * match, and onLocked fires only when not premium. After either outcome, doCheck and needsCheck
 * are cleared.
 */
package com.zenmerex.fastcam.billing;

import android.util.Log;

class InventoryQueryListener implements OnInventoryQueriedListener {
    final BillingManager manager;

    InventoryQueryListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInventoryQueried(final BillingResult result,
                              final Inventory inventory) {

        Log.d(BillingManager.logTag, "Query inventory finished.");

        // Is it a failure?
        if (result.isFailure()) {
            Log.d(BillingManager.logTag,
                    "Failed to query inventory: " + result);
            if (manager.callback != null) {
            	manager.callback.onLocked();
            }
            // Returning here skips clearing doCheck, so the check is retried later.
            return;
        }

        Log.d(BillingManager.logTag, "Query inventory was successful.");

        // Do we have the premium upgrade?
        final Purchase removeadsPurchase = inventory
                .getPurchase("removeads");
        // A null purchase means the SKU is not owned, which gives isPremium false.
        BillingManager.isPremium = removeadsPurchase != null && manager.verifyPurchase(removeadsPurchase);
        Log.d(BillingManager.logTag, "User is "
                + (BillingManager.isPremium ? "PREMIUM" : "NOT PREMIUM"));

        // The premium branch saves the unlock but does not call onUnlocked.
        if (BillingManager.isPremium) {
            manager.prefs.edit()
                    .putBoolean("open", true).commit();
            BillingManager.unlocked = true;

        } else {
            manager.prefs.edit()
                    .putBoolean("open", false).commit();
            BillingManager.unlocked = false;
            if (manager.callback != null) {
                manager.callback.onLocked();
            }
        }
        // Cleared after either outcome, so later launches skip the query until
        // launchUpgradePurchase sets doCheck again.
        manager.prefs.edit()
                .putBoolean("doCheck", false).commit();
        BillingManager.needsCheck = false;

        Log.d(BillingManager.logTag, "Initial inventory query finished; enabling main UI.");
    }
}

/*
 * Handles the end of the purchase flow. Response 7 counts as success; any other failure is only
 * logged. A successful result must pass verifyPurchase and carry the SKU "removeads". The unlock
 * is then saved, onUnlocked fires, the options menu is rebuilt and doCheck is cleared.
 */
package com.zenmerex.fastcam.billing;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zenmerex.fastcam.Analytics;

class PurchaseResultListener implements OnPurchaseFinishedListener {
    final BillingManager manager;

    PurchaseResultListener(final BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
        Log.d(BillingManager.logTag, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            // Response code 7: the item is already owned
            if (result.getResponse() == 7) {
                Log.d(BillingManager.logTag, "already purchased item.");
                BillingManager.isPremium = true;
                manager.prefs.edit().putBoolean("open", true)
                        .commit();
                BillingManager.unlocked = true;
                // Casts the manager's context, so the manager must have been built with an
                // Activity.
                ActivityCompat.invalidateOptionsMenu((Activity) manager.context);

                if (manager.callback != null) {
                    manager.callback.onUnlocked();
                }
                // doCheck is cleared last, so if an earlier step throws, the next
                // checkBillingState checks inventory again.
                manager.prefs.edit().putBoolean("doCheck", false).commit();
                BillingManager.needsCheck = false;
            } else {
                // Other failures leave doCheck true, as launchUpgradePurchase saved it, so
                // inventory is queried on the next state check.
                Log.d(BillingManager.logTag, "Error purchasing: " + result);
            }
            return;
        }

        if (!manager.verifyPurchase(purchase)) {
            Log.d(BillingManager.logTag, "Error purchasing. Authenticity verification failed.");
            return;
        }

        Log.d(BillingManager.logTag, "Purchase successful.");
        // Sent for every verified purchase, before the SKU is checked.
        Analytics.sendPurchase(
                manager.context, purchase.getOrderId(), purchase.getSku());
        if (purchase.getSku().equals("removeads")) {
            // bought the premium upgrade!
            Log.d(BillingManager.logTag, "Purchase is premium upgrade. Congratulating user.");

            BillingManager.isPremium = true;
            manager.prefs.edit().putBoolean("open", true)
                    .commit();
            // The callback runs before unlocked is set, so BillingManager.isUnlocked() called from
            // inside onUnlocked can still read false.
            if (manager.callback != null) {
                manager.callback.onUnlocked();
            }
            BillingManager.unlocked = true;
            ActivityCompat.invalidateOptionsMenu((Activity) manager.context);
            manager.prefs.edit().putBoolean("doCheck", false).commit();
            BillingManager.needsCheck = false;
        } else {
            // An unknown SKU leaves every flag and pref unchanged.
            Log.d(BillingManager.logTag, "ERROR, SKU NOT KNOWN");
        }
    }
}

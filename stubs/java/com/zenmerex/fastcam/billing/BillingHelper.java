/*
 * Stand-in for the app's connection to Google Play's in-app billing service (the IAB helper),
 * which can't be had here. No payment can be made through it: setup succeeds, the inventory holds
 * no purchase and a purchase flow ends unpaid with a failure result. Only a test's own call to
 * recordPurchase puts an owned item in the inventory; the app never calls it.
 */
package com.zenmerex.fastcam.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingHelper {
    private static final String TAG = "BillingHelper";

    // Items owned on this device, by SKU; filled only by a test's recordPurchase
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    private boolean setupDone = false;
    private boolean debugLog = false;

    /**
     * The key would check the signatures of Play's purchase data; none arrives here.
     */
    public BillingHelper(final Context context, final String key) {
    }

    /**
     * Records an owned item, as if the user had bought it earlier. For tests only.
     */
    public static void recordPurchase(final String sku, final String orderId) {
        owned.put(sku, new Purchase(sku, orderId, ""));
    }

    /**
     * Forgets every recorded item. For tests only.
     */
    public static void clearPurchases() {
        owned.clear();
    }

    public void enableDebugLogging(final boolean enable) {
        debugLog = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        // The listener runs before startSetup returns, whereas a helper bound to Play's billing
        // service reports setup only after the service connects.
        setupDone = true;
        logDebug("Setup done.");
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    /**
     * Answers with the recorded items, none unless a test recorded one.
     */
    public void queryInventory(final OnInventoryQueriedListener listener) {
        final Inventory inventory = new Inventory();
        for (final Purchase purchase : owned.values()) {
            inventory.addPurchase(purchase);
        }
        logDebug("Inventory queried: " + owned.size() + " item(s).");
        listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inventory);
    }

    /**
     * Ends at once: code 7 when the item is already owned, otherwise unpaid with code 3 since no
     * payment service is here.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
            final OnPurchaseFinishedListener listener, final String payload) {
        final BillingResult result;
        if (owned.containsKey(sku)) {
            result = new BillingResult(7, "Item already owned: " + sku);
        } else {
            result = new BillingResult(3, "Billing unavailable: no payment taken for " + sku);
        }
        logDebug("Purchase flow for " + sku + " ended: " + result);
        listener.onPurchaseFinished(result, null);
    }

    /**
     * No flow waits for an activity result, since each ends at launch, so no result is handled.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        logDebug("Disposed.");
    }

    private void logDebug(final String message) {
        if (debugLog) Log.d(TAG, message);
    }
}

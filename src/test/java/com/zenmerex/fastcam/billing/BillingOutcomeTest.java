/*
 * Calls BillingManager's inventory and purchase listeners directly with hand-made BillingResult,
 * Inventory and Purchase values. It then checks the static unlock flag, the "open" and "doCheck"
 * preferences, and which callbacks ran. The static flags belong to the class rather than to the
 * manager, so they are reset before each test and put back, together with needsCheck, after it.
 */
package com.zenmerex.fastcam.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The inventory and purchase outcomes BillingManager's listeners act on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingOutcomeTest {
    private SharedPreferences prefs;
    private BillingManager manager;
    /**
     * The callback appends "U" or "L" here, so one string shows the order of every notification.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        manager = new BillingManager(activity, prefs, new BillingCallback() {
            @Override
            public void onUnlocked() {
                calls.append("U");
            }

            @Override
            public void onLocked() {
                calls.append("L");
            }
        });
        BillingManager.unlocked = false;
        BillingManager.isPremium = false;
    }

    @After
    public void tearDown() {
        BillingManager.unlocked = false;
        BillingManager.isPremium = false;
        BillingManager.needsCheck = true;
    }

    @Test
    public void inventoryUnlocksOnlyWithTheUpgrade() {
        // A failed query, code 6, reports locked and does not set "doCheck" to false, so the check
        // is still due.
        manager.inventoryListener.onInventoryQueried(new BillingResult(6, "Error"), null);
        assertEquals("L", calls.toString());
        assertTrue(prefs.getBoolean("doCheck", true));

        // A successful query with an empty inventory stays locked, writes "open" as false and
        // reports locked again.
        manager.inventoryListener.onInventoryQueried(new BillingResult(0, "OK"), new Inventory());
        assertFalse(BillingManager.isUnlocked());
        assertFalse(prefs.getBoolean("open", true));
        assertEquals("LL", calls.toString());

        Inventory owned = new Inventory();
        owned.addPurchase(new Purchase("removeads", "order-1", ""));
        // Only an inventory that holds "removeads" unlocks, writing "open" as true and "doCheck"
        // as false.
        manager.inventoryListener.onInventoryQueried(new BillingResult(0, "OK"), owned);
        assertTrue(BillingManager.isUnlocked());
        assertTrue(prefs.getBoolean("open", false));
        assertFalse(prefs.getBoolean("doCheck", true));
    }

    @Test
    public void purchaseUnlocksOnSuccessOrAlreadyOwned() {
        // A canceled purchase and a purchase of another product neither unlock nor call the
        // callback.
        manager.purchaseListener.onPurchaseFinished(new BillingResult(1, "User canceled"), null);
        manager.purchaseListener.onPurchaseFinished(new BillingResult(0, "OK"),
                new Purchase("other", "order-2", ""));
        assertFalse(BillingManager.isUnlocked());
        assertEquals("", calls.toString());

        manager.purchaseListener.onPurchaseFinished(new BillingResult(0, "OK"),
                new Purchase("removeads", "order-3", ""));
        assertTrue(BillingManager.isUnlocked());
        assertTrue(prefs.getBoolean("open", false));

        // The flag and the preferences are cleared, so the next assertions see values the listener
        // wrote again.
        BillingManager.unlocked = false;
        prefs.edit().clear().commit();
        // The "Item already owned" result unlocks even with no Purchase and writes the same
        // preferences as a purchase.
        manager.purchaseListener.onPurchaseFinished(new BillingResult(7, "Item already owned"), null);
        assertTrue(BillingManager.isUnlocked());
        assertTrue(prefs.getBoolean("open", false));
        assertFalse(prefs.getBoolean("doCheck", true));
        // One "U" for each unlock; the failed purchases added nothing.
        assertEquals("UU", calls.toString());
    }
}

/*
 * Coordinates in-app billing for the single upgrade SKU "removeads". Its state sits in static
 * fields shared by every instance and is mirrored in the prefs keys "doCheck" (check pending) and
 * "open" (unlocked). checkBillingState loads these keys and may start the shared BillingHelper;
 * setup ends in SetupFinishedListener, which queries inventory into InventoryQueryListener. The
 * dialog's buy button calls launchUpgradePurchase, whose result reaches PurchaseResultListener
 * through handleActivityResult. Both listeners write the flags back and fire the BillingCallback.
 */
package com.zenmerex.fastcam.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.fastcam.Analytics;
import com.zenmerex.fastcam.R;

import java.util.List;

public class BillingManager {
    // Does the user have the premium upgrade?
    static boolean isPremium = false;

    // Billing check is needed as long as we have not checked
    static boolean needsCheck = true;

    // Is the app unlocked
    static boolean unlocked = false;

    // Flash light
    public static boolean showFlashlight = false;
    public static boolean billingReady = false;

    // The helper object
    static BillingHelper helper;
    // The tag for LogCat output
    static String logTag = "Billing";
    /**
     * Both listeners are built once in the constructor and reused for every query and purchase, so
     * results always reach this manager's context, prefs and callback.
     */
    OnInventoryQueriedListener inventoryListener;
    OnPurchaseFinishedListener purchaseListener;
    // Key
    private String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

    /**
     * Must be an Activity for launchUpgradePurchase and PurchaseResultListener, which cast it; it
     * is also the owner context of the upgrade dialog.
     */
    Context context;
    SharedPreferences prefs;
    BillingCallback callback;

    public BillingManager(final Context context, final SharedPreferences prefs,
			final BillingCallback callback) {
		super();
		this.inventoryListener = new InventoryQueryListener(this);
		this.purchaseListener = new PurchaseResultListener(this);
		this.context = context;
		this.prefs = prefs;
		this.callback = callback;
	}

	/**
	 * Reads the static flag, so the answer reflects whichever manager or listener last wrote it;
	 * it stays false until checkBillingState or a listener sets it.
	 */
	public static boolean isUnlocked() {
        return unlocked;
    }
	
	/**
     * Checks whether billing services are available on the device
     */
    private boolean isBillingServiceAvailable() {
        final Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        final List<ResolveInfo> list = context.getPackageManager()
                .queryIntentServices(serviceIntent, 0);
        return !list.isEmpty();
    }

    /**
     * Checks the billing state and sets up the billing helper when a check is needed.
     */
    public void checkBillingState() {
        // check if the user purchased the app
        needsCheck = prefs
                .getBoolean("doCheck", true);
        // The defaults mean a fresh install reads doCheck as true and open as false: locked, with
        // a check pending.
        unlocked = prefs.getBoolean("open",
                false);

        if (needsCheck) {
            Log.d(BillingManager.logTag, "First time");
        }

        if (unlocked) {
            Log.d(BillingManager.logTag, "Open/Unlocked");
        }

        // With the service present and a check pending, only setup runs and the listeners decide
        // later. With no check pending and the app locked, setup runs and onLocked fires at once.
        // With no check pending and the app unlocked, nothing happens. Without the service,
        // onLocked fires.
        if (isBillingServiceAvailable()) {

            // Check if user paid already
            if (needsCheck) {
                try {
                    setUpHelper();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Setup errors, including the RuntimeExceptions thrown by setUpHelper's
                    // package check, are reported here and not rethrown.
                    Analytics.sendException(context, e, false);
                }
            }

            else {
                if (!unlocked) {
                    try {
                        setUpHelper();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Analytics.sendException(context, e, false);
                    }
                    
                    // onLocked fires straight after setUpHelper returns, without waiting for the
                    // setup listener.
                    if (callback != null) {
                    	callback.onLocked();
                    }

                }
            }
        } else {
        	if (callback != null) {
        		callback.onLocked();
        	}

        }
    }

    /**
     * Passes an activity result on to the billing helper
     */
    public boolean handleActivityResult(final int requestCode,
                                        final int resultCode, final Intent intent) {
        // Stays false when there is no helper or the helper throws; only the helper's own answer
        // can make it true.
        boolean result = false;
        // Pass on the activity result to the helper for handling
        if (helper == null) {
            Analytics.sendException(context, new Exception(
                            "mHelper==null onActivityResult"), true);
        } else {
            try {
                result = helper.handleActivityResult(requestCode, resultCode, intent);
            } catch (final Exception e) {
                Analytics.sendException(context, e, true);
            }
        }
        return result;
    }

    /**
     * False both when no helper exists and when its setup has not finished.
     */
    public boolean isHelperReady() {
        return helper == null ? false : helper.isSetupDone();
    }

    /**
     * Creates the IAB (in app billing) helper
     */
    private void setUpHelper() {

        // Sanity checks on the key and the package name
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please put your app's public key in MainActivity.java. See README.");
        }
        // Throws for a "com.example" package name; checkBillingState catches this and reports it.
        if (context.getPackageName().startsWith("com.example")) {
            throw new RuntimeException(
                    "Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key to
        // verify signatures with
        Log.d(BillingManager.logTag, "Creating IAB helper.");
        // The helper is static, so a second manager reuses the first one's helper until dispose
        // clears it.
        if (helper == null) {
            // The application context keeps the shared static helper from holding on to an
            // Activity.
            helper = new BillingHelper(context.getApplicationContext(), publicKey);
        }

        // Disable debug logging
        helper.enableDebugLogging(false);

        // Start setup, or query the inventory if setup is already done
        Log.d(BillingManager.logTag, "Starting setup.");
        // The first call starts setup. Later calls, once setup is done, query inventory directly,
        // but only while a check is pending.
        if (!helper.isSetupDone()) {
            helper.startSetup(new SetupFinishedListener(this));
        } else if (needsCheck) {
            helper.queryInventory(inventoryListener);
        }
    }

    boolean verifyPurchase(final Purchase purchase) {
        purchase.getPayload();
        return true;
    }

    /**
     * Shows the upgrade dialog. When restricted, the explanation label is shown, otherwise hidden.
     * The flashlight label is hidden unless the static showFlashlight is true. Each button
     * listener gets the dialog so it can close it.
     */
    public void showUpgradeDialog(final boolean restricted) {
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Holo_Dialog);
        dialog.setContentView(R.layout.dialog_billing);
        dialog.setTitle(context.getString(R.string.app_name));

        final TextView restrictedLabel = (TextView) dialog
                .findViewById(R.id.restricted_label);

        if (!restricted) {
            restrictedLabel.setVisibility(View.GONE);
        } else {
            restrictedLabel.setVisibility(View.VISIBLE);
            restrictedLabel.setText(context
                    .getString(R.string.restricted_text));
        }

        final TextView flashlightLabel = (TextView) dialog
                .findViewById(R.id.billing_flashlight);
        if (!showFlashlight) {
            flashlightLabel.setVisibility(View.GONE);
        }

        final Button cancelButton = ((Button) dialog
                .findViewById(R.id.cancel_button));
        final Button buyButton = ((Button) dialog.findViewById(R.id.buy_button));
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
        buyButton.setOnClickListener(new BuyClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Launches the purchase flow for the upgrade
     */
    public void launchUpgradePurchase() {
        // launch the premium upgrade purchase flow
        Log.d(BillingManager.logTag, "Upgrade button clicked; launching purchase flow for upgrade.");
        // Without the billing service, the click does nothing and gives the user no feedback.
        if (isBillingServiceAvailable()) {
            // doCheck is saved as true before the flow starts, so if the flow is cut short, the
            // next checkBillingState queries inventory again.
            prefs.edit().putBoolean("doCheck", true)
                    .commit();
            needsCheck = true;
            try {
                // Request code 10001 is what handleActivityResult later passes to the helper. Any
                // failure here, such as a non-Activity context or no helper yet, is caught, shown
                // as a toast and reported.
                helper.launchPurchaseFlow((Activity) context, "removeads",
                        10001, purchaseListener, "");
            } catch (final Exception e) {
                e.printStackTrace();
                Toast.makeText(context,
                        context.getString(R.string.error_removeads),
                        Toast.LENGTH_LONG).show();
                Analytics.sendException(context, e, true);
            }
        }
    }

    /**
     * Clears the static helper for every manager, so the next setUpHelper builds a fresh one.
     */
    public void dispose() {
        if (helper != null) helper.dispose();
        helper = null;
    }
}

/*
 * Buy button handler in the upgrade dialog: it starts the purchase flow through the manager, logs
 * an "ui_action"/"upgrade_now" analytics event, then closes the dialog.
 */
package com.zenmerex.fastcam.billing;

import android.app.Dialog;
import android.view.View;

import com.zenmerex.fastcam.Analytics;

class BuyClickListener implements View.OnClickListener {
    final BillingManager manager;
    private final Dialog dialog;

    BuyClickListener(final BillingManager manager, final Dialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        manager.launchUpgradePurchase();

        Analytics.sendEvent(
                manager.context, "ui_action", "upgrade_now", "clicked", 1L);
        // The dialog is closed after the launch attempt, so it closes even when billing was
        // unavailable or the launch failed.
        dialog.dismiss();
    }
}

/*
 * Handles the flash button: without an unlock it offers the upgrade dialog, otherwise it toggles
 * the flash and swaps the button image.
 */
package com.zenmerex.fastcam;

import android.view.View;

import com.zenmerex.fastcam.billing.BillingManager;

class FlashClickListener implements View.OnClickListener {
    final MainActivity activity;

    FlashClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while no flash controller exists.
        if (activity.flashController != null) {

            if (!BillingManager.isUnlocked()) {
                activity.billing.showUpgradeDialog(true);
            }
            else {
                activity.flashController.toggleFlash(activity.context); 

                // With flash on the flash-off selector is shown, and the reverse.
                if (activity.flashController.isFlashOn()) {
                    activity.flashButton.setImageResource(R.drawable.flashoff_button_selector);
                }
                else {
                    activity.flashButton.setImageResource(R.drawable.flashon_button_selector);
                }
            }
        }
    }
}

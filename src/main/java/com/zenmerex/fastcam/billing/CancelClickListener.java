/*
 * Cancel button handler in the upgrade dialog: it only dismisses the dialog it was built with,
 * leaving billing state and the prefs flags as they were.
 */
package com.zenmerex.fastcam.billing;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final BillingManager manager;
    private final Dialog dialog;

    CancelClickListener(final BillingManager manager, final Dialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}

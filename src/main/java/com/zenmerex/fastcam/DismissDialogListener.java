/*
 * Dialog button handler whose only effect is dismissing the dialog it was clicked in; the
 * activity's buttons and state are left unchanged.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final GIFActivity activity;

    DismissDialogListener(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}

/*
 * View click listener that dismisses the dialog given at construction; PrefsActivity counterpart
 * of the fragment version.
 */
package com.zenmerex.fastcam;

import android.app.Dialog;
import android.view.View;

class PrefsDialogDismissListener implements View.OnClickListener {

    final PrefsActivity activity;

    private final Dialog dialog;

    PrefsDialogDismissListener(PrefsActivity act, Dialog dialog) {
        activity = act;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * Dialog button listener whose click does nothing, for PrefsActivity buttons that need a handler.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

class PrefsDialogNoopListener implements DialogInterface.OnClickListener {
    final PrefsActivity activity;

    PrefsDialogNoopListener(PrefsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}

/*
 * Dialog button listener whose click does nothing, leaving any dismissal to the dialog itself.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

class FragmentDialogNoopListener implements DialogInterface.OnClickListener {
    final PrefsFragmentActivity activity;

    FragmentDialogNoopListener(PrefsFragmentActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}

/*
 * Finishes the MainActivity it was built with when the dialog it listens to is cancelled, for
 * example by the back key.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

        final MainActivity activity;

        FinishOnCancelListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.finish();
        }
    }

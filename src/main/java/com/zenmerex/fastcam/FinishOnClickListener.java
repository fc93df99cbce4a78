/*
 * Dialog click listener that finishes the MainActivity it was given. The which argument is
 * ignored, so any button does this.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

        final MainActivity activity;

        FinishOnClickListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Clicking the dialog button finishes the activity.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

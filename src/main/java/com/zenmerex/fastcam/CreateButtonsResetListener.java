/*
 * Dialog button handler that closes the dialog and puts the activity's create buttons back to
 * their idle state. The GIF button is relabelled, enabled and shown; on KitKat and later the video
 * button is treated the same way.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

final class CreateButtonsResetListener implements DialogInterface.OnClickListener {

    final GIFActivity activity;

    CreateButtonsResetListener(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.createGifButton.setText("Create GIF");
        activity.createGifButton.setEnabled(true);
        activity.createGifButton.setVisibility(View.VISIBLE);
        // Below API 19 the video button is left untouched, matching the other reset paths that
        // also guard it by SDK level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.createVideoButton.setText("Create Video");
            activity.createVideoButton.setEnabled(true);
            activity.createVideoButton.setVisibility(View.VISIBLE);
        }
    }
}

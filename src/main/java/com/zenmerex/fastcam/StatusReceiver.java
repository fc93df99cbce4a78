/*
 * Applies save-service broadcasts to MainActivity's camera view and controls. ENDED_SAVE clears
 * the count, the save request, the label and the progress bar, and re-enables capture.
 * ENDED_WITH_SHOTS reloads the count from FastLib and re-arms capture if the view was waiting in
 * saving mode. SHOT_STORED shows the stored count and heap megabytes, and ENDED_WITH_ERROR passes
 * its code to onStoreError.
 */
package com.zenmerex.fastcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;

class StatusReceiver extends BroadcastReceiver {

        final MainActivity activity;

        StatusReceiver(MainActivity activity) {

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("com.zenmerex.fastcam", "onReceive " + intent.getAction() + " " + intent.getIntExtra("shots", 0));
            if (intent.getAction().equals("ENDED_SAVE")) {
                activity.captureButton.setEnabled(true);

                activity.cameraPreview.setShots(0);
                activity.cameraPreview.setSaveState(false);
                activity.shotsLabel.setText("0");
                activity.progressBar.setProgress(0);
            } else if (intent.getAction().equals("ENDED_WITH_SHOTS")) {
                activity.cameraPreview.setShots(FastLib.getShots());
                activity.cameraPreview.setSaveState(false);
                activity.captureButton.setEnabled(true);

                // isSaving is true only when startCapture ran while a save was pending, so the
                // burst the user asked for is armed now.
                if (activity.cameraPreview.isSaving()) {
                    Log.d("com.zenmerex.fastcam", "Will start capture");
                    activity.cameraPreview.armCapture();
                } else {
                    Log.d("com.zenmerex.fastcam", "Will not start capture");
                }
            } else if (intent.getAction().equals("SHOT_STORED")) {
                if (activity.cameraPreview != null) {
                    // A missing shots extra counts as 0.
                    activity.cameraPreview.setShots(intent.getIntExtra("shots", 0));

                    if (activity.progressBar != null) {
                        // Dividing heap bytes by 1048576 gives whole megabytes, the same unit
                        // CameraView.hasMemoryFor puts on this bar.
                        activity.progressBar.setProgress((int) (Debug.getNativeHeapAllocatedSize() / 1048576));
                    }

                    if (activity.shotsLabel != null) {
                        activity.shotsLabel.setText(activity.cameraPreview.getShots() + "");
                    }
                }
            } else if (intent.getAction().equals("ENDED_WITH_ERROR")) {
                activity.cameraPreview.onStoreError(intent.getStringExtra("code"));
            }
        }
    }

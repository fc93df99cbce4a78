/*
 * Cycles to the next camera on a tap and reports the click to analytics.
 */
package com.zenmerex.fastcam;

import android.view.View;

class FrontCameraClickListener implements View.OnClickListener {

    final MainActivity activity;

    FrontCameraClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        if (MainActivity.cameraCount >= 2) {
            // Releases the current camera before opening the next; with fewer than two cameras
            // nothing happens.
            activity.releaseCamera();
            activity.openCamera(activity.nextCameraIndex());

            Analytics.sendEvent(activity.context, "ui_action", "front_camera", "clicked", 1);
        }
    }
}

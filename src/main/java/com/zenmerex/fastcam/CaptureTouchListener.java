package com.zenmerex.fastcam;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Press-and-hold capture. ACTION_DOWN starts a sequence; ACTION_UP, or ACTION_CANCEL when the
 * gesture is taken away, stops it and reports the shot count and timing.
 */
class CaptureTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    CaptureTouchListener(MainActivity act) {
        activity = act;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Returning true consumes the press, so the matching ACTION_UP still reaches this
            // listener.
            if (!AvailabilityChecker.isAvailable(true, activity.context))
                return true;
            // Camera switching stays disabled until ACTION_UP or ACTION_CANCEL enables it again.
            activity.frontCameraButton.setEnabled(false);

            activity.sequenceStart = System.currentTimeMillis();
            Log.d("com.zenmerex.fastcam", "Sequence is: " + activity.sequenceStart );

            if (activity.cameraPreview == null) {
                Toast.makeText(activity.context, "Camera not connected. Try to reopen app.", Toast.LENGTH_LONG).show();
                Analytics.sendCameraError(activity.context, "captureButton");

                // The gesture is still consumed here, so ACTION_UP re-enables the camera button.
                return true;
            }
            activity.cameraPreview.startCapture(activity.sequenceStart, activity.frontCamera);
            activity.unregisterSensor();
            activity.captureButton.setSelected(true);

            activity.captureStartTime = System.currentTimeMillis();

            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Runs even when the press was rejected above; stopCapture is skipped while no
            // preview exists.
            activity.frontCameraButton.setEnabled(true);
            if (activity.cameraPreview != null)
                activity.cameraPreview.stopCapture();
            Log.d("com.zenmerex.fastcam", "Sequence is: " + activity.sequenceStart );

            activity.registerSensor();  
            activity.captureButton.setSelected(false);

            Analytics.sendCaptureStopEvent(activity.context, activity.getShotCount());

            activity.captureEndTime = System.currentTimeMillis();

            // The stop event needs at least one shot and the timing event at least two; both
            // checks are in Analytics.
            Analytics.sendShotTiming(activity.context, activity.getShotCount(), activity.captureStartTime, activity.captureEndTime);

            return true;
        }
        // Other actions, such as move, are not consumed.
        return false;
    }
}

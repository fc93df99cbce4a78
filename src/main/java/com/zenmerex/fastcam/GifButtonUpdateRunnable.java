/*
 * Runs on the UI thread, posted by GifButtonTimerTask: it turns the GIF button into an enabled
 * "Stop" button and hides the video button, reaching the activity through the task.
 */
package com.zenmerex.fastcam;

import android.view.View;

final class GifButtonUpdateRunnable implements Runnable {
    final GifButtonTimerTask task;

    GifButtonUpdateRunnable(final GifButtonTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.createGifButton != null) {
            // Any exception from these view calls is caught and dropped, so the setters already
            // run before the failure stay applied.
            try {
                task.activity.createGifButton.setEnabled(true);
                task.activity.createGifButton.setText("Stop");
                task.activity.createVideoButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}

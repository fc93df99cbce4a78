/*
 * Runs on the UI thread, posted by VideoButtonTimerTask: it turns the video button into an enabled
 * "Stop" button and hides the GIF button, the mirror of GifButtonUpdateRunnable.
 */
package com.zenmerex.fastcam;

import android.view.View;

final class VideoButtonUpdateRunnable implements Runnable {
    final VideoButtonTimerTask task;

    VideoButtonUpdateRunnable(final VideoButtonTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.createVideoButton != null) {
        	// Any exception from these view calls is caught and dropped, so setters run before the
        	// failure remain applied.
        	try {
        		task.activity.createVideoButton.setEnabled(true);
                task.activity.createVideoButton.setText("Stop");
                task.activity.createGifButton.setVisibility(View.GONE);
        	} catch (Exception e) {}
        }
    }
}

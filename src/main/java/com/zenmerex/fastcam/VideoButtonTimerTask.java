/*
 * Timer task that runs on the Timer's own thread and only posts a VideoButtonUpdateRunnable to the
 * activity's UI thread, where views may be changed.
 */
package com.zenmerex.fastcam;

import java.util.TimerTask;

final class VideoButtonTimerTask extends TimerTask {
    final GIFActivity activity;

    VideoButtonTimerTask(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new VideoButtonUpdateRunnable(this));
    }
}

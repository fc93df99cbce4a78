package com.zenmerex.fastcam;

final class VideoButtonUpdateRunnable implements Runnable {
    final VideoButtonTimerTask task;

    VideoButtonUpdateRunnable(final VideoButtonTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.createVideoButton != null) {
        	try {
        		task.activity.createVideoButton.setEnabled(true);
                task.activity.createVideoButton.setText("Stop");
                task.activity.createGifButton.setVisibility(8);
        	} catch (Exception e) {}
        }
    }
}

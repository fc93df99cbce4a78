package com.zenmerex.fastcam;

import android.content.DialogInterface;

final class RestartGifListener implements DialogInterface.OnClickListener {
    final GIFActivity activity;
    private final String path;
    private final int frameSkip;
    private final int frameDelay;
    private final int width;
    private final int height;
    private final boolean restart;

    RestartGifListener(final GIFActivity activity, final String path, final int frameSkip, final int frameDelay, final int width, final int height, final boolean restart) {
        this.activity = activity;
        this.path = path;
        this.frameSkip = frameSkip;
        this.frameDelay = frameDelay;
        this.width = width;
        this.height = height;
        this.restart = restart;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.startVideoCreation(path, frameSkip, frameDelay, width, height, restart);
    }
}

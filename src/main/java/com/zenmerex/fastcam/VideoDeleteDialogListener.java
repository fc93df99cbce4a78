/*
 * Keeps the settings of a video creation request and, when the dialog button it is set on is
 * clicked, starts that creation in GIFActivity with them unchanged; which button was pressed is
 * not checked, so the listener belongs on the confirming button only.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

final class VideoDeleteDialogListener implements DialogInterface.OnClickListener {
    final GIFActivity activity;
    private final String path;
    private final int delay;
    private final int skip;
    private final int in;
    private final int out;
    private final boolean reverse;

    VideoDeleteDialogListener(final GIFActivity activity, final String path, final int delay, final int skip, final int in, final int out, final boolean reverse) {
        this.activity = activity;
        this.path = path;
        this.delay = delay;
        this.skip = skip;
        this.in = in;
        this.out = out;
        this.reverse = reverse;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.startVideoCreation(path, delay, skip, in, out, reverse);
    }
}

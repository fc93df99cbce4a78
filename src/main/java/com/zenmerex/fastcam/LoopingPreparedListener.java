/*
 * MediaPlayer prepared-callback that turns on looping, so the clip repeats once started; it does
 * not start playback itself.
 */
package com.zenmerex.fastcam;

import android.media.MediaPlayer;

final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    final GIFActivity activity;

    LoopingPreparedListener(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        player.setLooping(true);
    }
}

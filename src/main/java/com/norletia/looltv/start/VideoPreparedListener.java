/*
 * Listener for the prepared event on VideoActivity's video view; playback is begun by the start
 * call in onCreate, not here.
 */
package com.norletia.looltv.start;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoActivity activity;

    VideoPreparedListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared( MediaPlayer mediaPlayer ) {
    }
}

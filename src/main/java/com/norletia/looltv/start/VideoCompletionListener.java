/*
 * Moves on to Appstart when the video ends and logs under VideoActivity's tag; goStartActivity
 * also finishes the video screen so Back does not return to it.
 */
package com.norletia.looltv.start;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoActivity activity;

    VideoCompletionListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(activity.tag, "onCompletion goStartActivity");
        VideoActivity.goStartActivity(activity);
    }
}

/*
 * Passes player progress events to the activity. onShow marks a source as pending and shows
 * loading unless a channel switch is in progress, and onHide clears the mark and hides loading. A
 * surface created while resumed clears that state and replays the channel after 1500 ms.
 */
package com.norletia.looltv;

import com.norletia.looltv.player.ProgressBarListener;

final class PlayerCallback implements ProgressBarListener {
    final LoolTVActivity activity;

    PlayerCallback(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow() {
        this.activity.sourcePending = true;
        if (!this.activity.switching) {
            this.activity.playHandler.sendEmptyMessage(13);
        }
    }

    @Override
    public final void onHide() {
        this.activity.sourcePending = false;
        this.activity.playHandler.sendEmptyMessage(14);
    }

    @Override
    public final void onSurfaceCreated() {
        if (this.activity.resumed) {
            this.activity.clearResumed();
            this.activity.playHandler.sendEmptyMessageDelayed(5, 1500L);
        }
    }
}

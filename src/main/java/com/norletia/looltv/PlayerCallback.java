package com.norletia.looltv;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.player.ProgressBarListener;

final class PlayerCallback implements ProgressBarListener {
    final LoolTVActivity activity;

    PlayerCallback(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow() {
        AppTools.noOp();
        this.activity.sourcePending = true;
        if (!this.activity.switching) {
            this.activity.playHandler.sendEmptyMessage(13);
        }
    }

    @Override
    public final void onHide() {
        AppTools.noOp();
        this.activity.sourcePending = false;
        this.activity.playHandler.sendEmptyMessage(14);
    }

    @Override
    public final void onSurfaceCreated() {
        AppTools.noOp();
        if (this.activity.resumed) {
            this.activity.clearResumed();
            AppTools.noOp();
            this.activity.playHandler.sendEmptyMessageDelayed(5, 1500L);
        }
    }
}

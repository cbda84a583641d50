/*
 * Touch listener that opens the activity's channel list on a finger-down event and consumes only
 * that event, so moves and lifts return false and pass on.
 */
package com.norletia.looltv;

import android.view.MotionEvent;
import android.view.View;

final class ActivityTouchListener implements View.OnTouchListener {
    final LoolTVActivity activity;

    ActivityTouchListener(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.showChannelList();
            consumed = true;
        }
        return consumed;
    }
}

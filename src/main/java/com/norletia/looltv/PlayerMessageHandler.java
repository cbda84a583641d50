/*
 * Handles timed UI messages for the player screen, mostly hiding the info, list and menu panels,
 * the toast, the exit hint and the channel name. Codes 28 and 33 end a channel switch by clearing
 * the player background and the switching flag. Code 28 also shows the info panel.
 */
package com.norletia.looltv;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PlayerMessageHandler extends Handler {
    final LoolTVActivity activity;

    PlayerMessageHandler(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 15:
                activity.showMenu();
                break;
            case 25:
                activity.infoPanel.hide();
                break;
            case 26:
                activity.channelManager.hideList();
                break;
            case 27:
                activity.menuPanel.hide();
                break;
            case 28:
                activity.playerView.setBackgroundColor(Color.TRANSPARENT);
                activity.clearSwitching();
                activity.showInfoPanel();
                // PlayerCallback.onShow holds back loading during a switch, so a source that is
                // still pending gets its loading message 13 now.
                if (activity.sourcePending) {
                    activity.playHandler.sendEmptyMessage(13);
                }
                break;
            case 29:
                activity.toastView.setVisibility(View.GONE);
                break;
            case 30:
                activity.showExitHint();
                break;
            case 31:
                activity.exitHintView.setVisibility(View.GONE);
                break;
            case 32:
                activity.channelNameView.setVisibility(View.GONE);
                break;
            // Same as 28 but without the info panel; as the last case it needs no break.
            case 33:
                activity.playerView.setBackgroundColor(Color.TRANSPARENT);
                activity.clearSwitching();
                if (activity.sourcePending) {
                    activity.playHandler.sendEmptyMessage(13);
                }
        }
    }
}

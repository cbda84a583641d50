package com.norletia.looltv;

import android.os.Handler;
import android.os.Message;

import com.caldeza.tools.AppTools;

final class PlaybackMessageHandler extends Handler {
    final LoolTVActivity activity;

    PlaybackMessageHandler(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                AppTools.noOp();
                activity.markChannelPlay();
                break;
            case 1:
                AppTools.noOp();
                activity.markChannelPlay();
                break;
            case 2:
                activity.playerView.stopPlayback();
                ChannelInfo2 channel = this.activity.channelManager.currentChannel();
                if (null != channel) {
                    activity.playerView.setDecoderType(channel.decoderType);
                    activity.playerView.setVideoUri(channel.videoUri);
                }
                break;
            case 3:
                AppTools.useFallbackDomain = true;
                activity.channelManager.switchChannel(1);
                break;
            case 4:
                AppTools.useFallbackDomain = true;
                activity.channelManager.switchChannel(-1);
                break;
            case 5:
                AppTools.noOp();
                activity.channelManager.retry();
                break;
            case 6:
                activity.enterMenu();
                break;
            case 7:
                activity.updateChannelList();
                break;
            case 13:
                activity.progressBarAppear();
                break;
            case 14:
                activity.progressBarDisappear();
                break;
            case 15:
                activity.showMenu();
                break;
            case 16:
                activity.bindPlayerView();
                break;
            default:
                break;
        }

    }
}

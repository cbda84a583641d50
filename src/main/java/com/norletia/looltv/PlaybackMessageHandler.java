/*
 * Maps playback message codes to activity actions on the handler's thread. Codes 0 and 1 both
 * replay the current channel, and 2 reloads the decoder with the channel manager's current
 * channel. 3 and 4 set the fallback-domain flag and step to the next or previous channel. 7 is
 * ChannelDownloader's download notice, 13 and 14 show and hide loading, and unknown codes are
 * ignored.
 */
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
                activity.playCurrentChannel();
                break;
            case 1:
                activity.playCurrentChannel();
                break;
            case 2:
                activity.playerView.stopPlayback();
                // With no current channel, playback stays stopped and nothing is reloaded.
                PlayingChannel channel = this.activity.channelManager.getCurrentChannel();
                if (null != channel) {
                    activity.playerView.setDecoderType(channel.sourceType);
                    activity.playerView.setVideoUri(channel.url);
                }
                break;
            case 3:
                // The flag is set before stepping and is not reset anywhere in this handler.
                AppTools.useFallbackDomain = true;
                activity.channelManager.playNext(1);
                break;
            case 4:
                AppTools.useFallbackDomain = true;
                activity.channelManager.playNext(-1);
                break;
            case 5:
                activity.channelManager.playCurrent();
                break;
            case 6:
                activity.handlePlayError();
                break;
            case 7:
                activity.hidePopupsAndRefresh();
                break;
            case 13:
                activity.showLoading();
                break;
            case 14:
                activity.hideLoading();
                break;
            case 15:
                activity.showMenu();
                break;
            case 16:
                activity.showChannelList();
                break;
            default:
                break;
        }

    }
}

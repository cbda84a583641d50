/*
 * Delivers player events to MediaPlayerView on the thread that built this handler. msg.what 16385
 * to 16390 selects the prepared, error, info, completion, buffering or size-changed handler. The
 * player rides in msg.obj; error and info carry what/extra in arg1/arg2, and buffering carries
 * percent in arg1.
 */
package com.norletia.looltv.player;

import android.os.Handler;
import android.os.Message;

final class ListenerHandler extends Handler {
	final MediaPlayerView view;

	ListenerHandler(MediaPlayerView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 16385:
			view.handlePrepared((BaseMediaPlayer) msg.obj);
			break;
		case 16386:
			view.handleError((BaseMediaPlayer) msg.obj, msg.arg1, msg.arg2);
			break;
		case 16387:
			view.handleInfo((BaseMediaPlayer) msg.obj, msg.arg1, msg.arg2);
			break;
		case 16388:
			view.handleCompletion((BaseMediaPlayer) msg.obj);
			break;
		case 16390:
			view.handleVideoSizeChanged((BaseMediaPlayer) msg.obj);
			break;
		case 16389:
			view.handleBufferingUpdate((BaseMediaPlayer) msg.obj, msg.arg1);
			break;
		default:
			break;
		}
	}
}

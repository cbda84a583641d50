/*
 * Runs MediaPlayerView playback commands on the looper passed in, picking the call by msg.what;
 * unknown codes do nothing.
 */
package com.norletia.looltv.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ControlHandler extends Handler {
	final MediaPlayerView view;

	ControlHandler(MediaPlayerView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			view.setVideoUri_(view.mUri);
			break;
		case 1:
			view.start_();
			break;
		case 2:
			view.stopPlayback_();
			break;
		case 3:
			view.checkConnect();
			break;
		case 4:
			// Reports error -2003 with extra 5 against the view's current player.
			view.handleError(view.mPlayer, -2003, 5);
			break;
		default:
			break;
		}
	}
}

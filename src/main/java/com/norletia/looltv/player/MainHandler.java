/*
 * Reapplies the view's aspect ratio for its current display mode when message 20481 arrives; other
 * codes are ignored.
 */
package com.norletia.looltv.player;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final MediaPlayerView view;

	MainHandler(MediaPlayerView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) { 
		switch (msg.what) {
		case 20481:
			view.changeRatio(view.mCurrentMode);
			break;
		default:
			break;
		}
	}
}

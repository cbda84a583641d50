/*
 * Reapplies the view's display mode, reading mCurrentMode when it runs, not when posted.
 */
package com.norletia.looltv.player;

final class DisplayModeRunnable implements Runnable {
	final MediaPlayerView view;

	DisplayModeRunnable(MediaPlayerView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setDisplayMode(view.mCurrentMode);
	}
}

/*
 * Pins the view's surface to a given width and height, then sends message 20481 to the view's main
 * handler after 100 ms.
 */
package com.norletia.looltv.player;

final class FixedSizeRunnable implements Runnable {
	private final int width;
	private final int height;
	final MediaPlayerView view;

	FixedSizeRunnable(MediaPlayerView view, int width, int height) {
		this.view = view;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		// A zero dimension skips both the resize and the follow-up message.
		if (width == 0 || height == 0) {
			return;
		}
		
		view.getHolder().setFixedSize(width, height);
		view.mMainHandler.sendEmptyMessageDelayed(20481, 100L);
	}
}

/*
 * Reacts to surface lifecycle for MediaPlayerView: each size change pins the buffer to the new
 * width and height, and creation tells the progress-bar listener, if set. Destruction does
 * nothing.
 */
package com.norletia.looltv.player;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	SurfaceCallback(MediaPlayerView view) {
		this.view = view;
	}

	final MediaPlayerView view;

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		holder.setFixedSize(width, height);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (view.mOnProgressBarListener != null)
			view.mOnProgressBarListener.onSurfaceCreated();
		
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	}
}

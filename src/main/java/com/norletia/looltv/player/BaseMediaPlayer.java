package com.norletia.looltv.player;

import android.view.SurfaceHolder;

/**
 * The player that MediaPlayerView drives: DefMediaPlayer plays a stream directly, ProxyMediaPlayer
 * through the proxy. Every callback hands the listener this wrapper, not the raw MediaPlayer.
 */
public abstract class BaseMediaPlayer {
	/**
	 * Sent along with each stream request; ProxyMediaPlayer puts it in the proxy's user name.
	 */
	protected String mUniqueId = null;

	public interface BufferingUpdateListener {
		public void onBufferingUpdate(BaseMediaPlayer mp, int percent);
	}

	public interface CompletionListener {
		public void onCompletion(BaseMediaPlayer mp);
	}

	public interface InfoListener {
		public boolean onInfo(BaseMediaPlayer mp, int what, int extra);
	}

	public interface PreparedListener {
		public void onPrepared(BaseMediaPlayer mp);
	}

	/**
	 * Neither player reports progress yet; the listener is only stored.
	 */
	public interface ProgressUpdateListener {
	}

	/**
	 * Neither player reports a finished seek yet; the listener is only stored.
	 */
	public interface SeekCompleteListener {
	}

	public interface VideoSizeChangedListener {
		public void onVideoSizeChanged(BaseMediaPlayer mp, int width, int height);
	}

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract int getVideoHeight();

	public abstract int getVideoWidth();

	public abstract boolean isPlaying();

	public abstract void pause();

	public abstract void prepare();

	public abstract void prepareAsync();

	public abstract void release();

	public abstract void reset();

	public abstract void seekTo(int msec);

	public abstract void setDataSource(String path);

	public abstract void setDataSource(String path, int msec);

	public abstract void setDataSource(String path, String unused, int msec);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void setOnBufferingUpdateListener(BufferingUpdateListener listener);

	public abstract void setOnCompletionListener(CompletionListener listener);

	public abstract void setOnErrorListener(ErrorListener listener);

	public abstract void setOnInfoListener(InfoListener listener);

	public abstract void setOnPreparedListener(PreparedListener listener);

	public abstract void setOnProgressUpdateListener(ProgressUpdateListener listener);

	public abstract void setOnSeekCompleteListener(SeekCompleteListener listener);

	public abstract void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);

	public abstract void start();

	public abstract void stop();
}

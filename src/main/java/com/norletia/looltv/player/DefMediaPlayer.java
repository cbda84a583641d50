/*
 * Wraps a single Android MediaPlayer behind the BaseMediaPlayer API and hands it out as a lazily
 * built shared instance. The constructor registers this object for seven MediaPlayer callbacks.
 * Six of them forward to the listeners set through the setOn methods, passing this wrapper instead
 * of the raw player, and seek completion is dropped. Each player command and query catches any
 * exception and logs it: size, position and duration queries then return -1, isPlaying returns
 * false, and commands just return. release() frees the player and clears the shared instance so
 * getInstance() builds a new one.
 */
package com.norletia.looltv.player;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

public final class DefMediaPlayer extends BaseMediaPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {
	protected static DefMediaPlayer instance = null;

	/**
	 * Created once in the constructor and never replaced, so after release() this wrapper keeps
	 * pointing at the freed player.
	 */
	private MediaPlayer player = null;

	/**
	 * Each listener stays null until set, and every forwarding callback checks for null first.
	 */
	private BufferingUpdateListener bufferingUpdateListener = null;
	private CompletionListener completionListener = null;
	private ErrorListener errorListener = null;
	private InfoListener infoListener = null;
	private PreparedListener preparedListener = null;
	private ProgressUpdateListener progressUpdateListener = null;
	private SeekCompleteListener seekCompleteListener = null;
	private VideoSizeChangedListener videoSizeChangedListener = null;

	/**
	 * Registers this object as the target of every callback right after creating the player.
	 */
	protected DefMediaPlayer() {
		player = new MediaPlayer();
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
	}

	/**
	 * Returns the same wrapper on each call until release() sets instance back to null.
	 */
	public static DefMediaPlayer getInstance() {
		if (instance == null)
			instance = new DefMediaPlayer();
		return instance;
	}

	@Override
	public final int getCurrentPosition() {
		int ret = 0;
		try {
			ret = player.getCurrentPosition();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "getCurrentPosition() failed");
			e.printStackTrace();
			// -1 marks a failed query, so it cannot be mistaken for a real position of 0.
			ret = -1;
		}
		return ret;
	}

	@Override
	public final int getDuration() {
		int ret = 0;
		try {
			ret = player.getDuration();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "getDuration() failed");
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	@Override
	public final int getVideoHeight() {
		int ret = 0;
		try {
			ret = player.getVideoHeight();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "getVideoHeight() failed");
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	@Override
	public final int getVideoWidth() {
		int ret = 0;
		try {
			ret = player.getVideoWidth();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "getVideoWidth() failed");
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	@Override
	public final boolean isPlaying() {
		boolean ret = false;
		try {
			ret = player.isPlaying();
		} catch (Exception e) {
			// A failed check reads as not playing.
			Log.e("DefMediaPlayer", "isPlaying() failed");
		}
		return ret;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingUpdateListener != null)
			bufferingUpdateListener.onBufferingUpdate(this, percent);
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (completionListener != null)
			completionListener.onCompletion(this);
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// The return value tells MediaPlayer whether the error was handled; returning false when
		// no listener is set lets MediaPlayer go on to call onCompletion.
		if (errorListener != null)
			return errorListener.onError(this, what, extra);
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.v("DefMediaPlayer", "onInfo() callback");
		if (infoListener != null)
			return infoListener.onInfo(this, what, extra);
		// With no listener the event is reported as handled.
		return true;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		Log.v("DefMediaPlayer", "onPrepared() callback");
		if (preparedListener != null)
			preparedListener.onPrepared(this);
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v("DefMediaPlayer", "onVideoSizeChanged() callback");
		if (videoSizeChangedListener != null)
			videoSizeChangedListener.onVideoSizeChanged(this, width, height);
	}

	@Override
	public final void pause() {
		try {
			player.pause();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "pause() failed");
			e.printStackTrace();
		}
	}

	@Override
	public final void prepare() {
		try {
			player.prepare();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "prepare() failed");
			e.printStackTrace();
		}
	}

	@Override
	public final void prepareAsync() {
		try {
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "prepareAsync() failed");
			e.printStackTrace();
		}
	}

	@Override
	public final void release() {
		try {
			player.release();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "release()");
		}
		// Cleared even if the release call throws, so the next getInstance() call always builds a
		// new player.
		instance = null;
	}

	@Override
	public final void reset() {
		// stop() catches and logs its own failure, so the reset still runs after it.
		stop();
		try {
			player.reset();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "reset() failed");
		}
	}

	@Override
	public final void seekTo(int msec) {
		try {
			player.seekTo(msec);
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "seekTo() failed");
		}
	}

	@Override
	public final void setDataSource(String path) {
		// Same as the three-argument form with null and 0 for the extra arguments.
		setDataSource(path, null, 0);
	}

	@Override
	public final void setDataSource(String path, int msec) {
		setDataSource(path, null, msec);
	}

	@Override
	public final void setDataSource(String path, String unused, int msec) {
		// A null path is reported to the error listener, if any, as error -2002 with extra 0.
		if (path == null) {
			Log.e("DefMediaPlayer", "setDataSource() uri is null");
			// Notify error
			if (errorListener != null)
				errorListener.onError(this, -2002, 0);
		}

		try {
			String mediaPath = path;
			if (path.startsWith("file://")) // Accept file URI style
				mediaPath = path.substring(7);
			player.setDataSource(mediaPath);
			// Set right after the source and before any prepare, since MediaPlayer accepts a
			// stream type only before preparing.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "setDataSource() failed");
			e.printStackTrace();
		}
	}

	@Override
	public final void setDisplay(SurfaceHolder holder) {
		// A null holder is ignored, leaving any earlier display attached.
		if (holder == null)
			return;
		try {
			// Requests a 16-bit RGB 565 surface before the player draws into it.
			holder.setFormat(PixelFormat.RGB_565);
			player.setDisplay(holder);
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "setDisplay() failed");
		}
	}

	@Override
	public final void setOnBufferingUpdateListener(
			BufferingUpdateListener listener) {
		// Each setter replaces the earlier listener; passing null turns forwarding off for that
		// event.
		bufferingUpdateListener = listener;
	}

	@Override
	public final void setOnCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public final void setOnErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public final void setOnInfoListener(InfoListener listener) {
		infoListener = listener;
	}

	@Override
	public final void setOnPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public final void setOnProgressUpdateListener(
			ProgressUpdateListener listener) {
		progressUpdateListener = listener;
	}

	@Override
	public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	@Override
	public final void setOnVideoSizeChangedListener(
			VideoSizeChangedListener listener) {
		videoSizeChangedListener = listener;
	}

	@Override
	public final void start() {
		try {
			player.start();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "start() failed");
		}
	}

	@Override
	public final void stop() {
		try {
			player.stop();
		} catch (Exception e) {
			Log.e("DefMediaPlayer", "stop() failed");
		}
	}
}

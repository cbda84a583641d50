package com.norletia.looltv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Observer;

/**
 * The video surface and its player. Playback calls are queued on ControlHandler's own thread, so
 * they run one at a time in call order and the blocking prepare() stays off the UI thread. Player
 * events come back to the UI thread through ListenerHandler. Observers added by
 * addStatusObservable and the progress bar listener hear when loading shows (true, onShow) and
 * hides (false, onHide).
 */
public class MediaPlayerView extends SurfaceView implements ErrorListener,
		BaseMediaPlayer.BufferingUpdateListener,
		BaseMediaPlayer.CompletionListener, BaseMediaPlayer.InfoListener,
		BaseMediaPlayer.PreparedListener,
		BaseMediaPlayer.VideoSizeChangedListener {
	String mUri = null;
	BaseMediaPlayer mPlayer = null;
	/**
	 * 0, the only mode set, keeps the video's aspect ratio; any other mode fills the parent.
	 */
	int mCurrentMode = 0;
	ProgressBarListener mOnProgressBarListener = null;
	final MainHandler mMainHandler;

	private final HandlerThread mControlThread;
	private final ControlHandler mControlHandler;
	private final ListenerHandler mListenerHandler;
	private final StateObservable mStateObservable;
	private ErrorListener mOnErrorListener = null;
	private int mDecoderType = 0;
	private String mUniqueId = null;
	/**
	 * Set by the player's prepared callback, which comes on the control thread.
	 */
	private boolean mPrepared = false;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainHandler = new MainHandler(this);
		mListenerHandler = new ListenerHandler(this);
		mStateObservable = new StateObservable(this);
		mControlThread = new HandlerThread("MediaPlayerView");
		mControlThread.start();
		mControlHandler = new ControlHandler(this, mControlThread.getLooper());
		getHolder().addCallback(new SurfaceCallback(this));
	}

	/**
	 * Type 2 plays the next URI through ProxyMediaPlayer, any other through DefMediaPlayer.
	 */
	public void setDecoderType(int type) {
		mDecoderType = type;
	}

	public void setUniqueId(String id) {
		mUniqueId = id;
	}

	public void setOnErrorListener(ErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnProgressBarListener(ProgressBarListener listener) {
		mOnProgressBarListener = listener;
	}

	/**
	 * The observer's update gets a Boolean: true when loading shows, false when it hides.
	 */
	public void addStatusObservable(Observer observer) {
		mStateObservable.addObserver(observer);
	}

	/**
	 * Stops what plays, then opens and starts uri. Runs later on the control thread.
	 */
	public void setVideoUri(String uri) {
		mUri = uri;
		mControlHandler.sendEmptyMessage(0);
		mControlHandler.sendEmptyMessage(1);
	}

	public void stopPlayback() {
		mControlHandler.sendEmptyMessage(2);
	}

	/**
	 * Stops playback and ends the control thread once the calls queued so far have run. The view
	 * plays nothing after this.
	 */
	public void destroyMediaPlayer() {
		mControlHandler.sendEmptyMessage(2);
		mControlThread.quitSafely();
	}

	final void setVideoUri_(String uri) {
		stopPlayback_();
		mPrepared = false;
		showLoading(true);
		BaseMediaPlayer player = mDecoderType == 2 ? ProxyMediaPlayer.getInstance()
				: DefMediaPlayer.getInstance();
		// No player when the proxy failed to start: start_ then only schedules checkConnect,
		// which reports it.
		if (player == null)
			return;
		player.mUniqueId = mUniqueId;
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setDisplay(getHolder());
		mPlayer = player;
		player.setDataSource(uri);
		player.prepare();
	}

	/**
	 * checkConnect runs 5 s after the start, unless playback is stopped before then.
	 */
	final void start_() {
		if (mPlayer != null)
			mPlayer.start();
		mMainHandler.post(new DisplayModeRunnable(this));
		mControlHandler.sendEmptyMessageDelayed(3, 5000L);
	}

	/**
	 * Drops a pending connection check or its error too, so a stopped stream reports nothing.
	 */
	final void stopPlayback_() {
		mControlHandler.removeMessages(3);
		mControlHandler.removeMessages(4);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		showLoading(false);
	}

	/**
	 * A stream that has not prepared, or is not playing, by now never started: message 4 reports
	 * -2003. Without a player mPrepared is false.
	 */
	final void checkConnect() {
		if (!mPrepared || !mPlayer.isPlaying())
			mControlHandler.sendEmptyMessage(4);
	}

	@Override
	public boolean onError(BaseMediaPlayer mp, int what, int extra) {
		mListenerHandler.obtainMessage(16386, what, extra, mp).sendToTarget();
		return true;
	}

	@Override
	public boolean onInfo(BaseMediaPlayer mp, int what, int extra) {
		mListenerHandler.obtainMessage(16387, what, extra, mp).sendToTarget();
		return true;
	}

	@Override
	public void onPrepared(BaseMediaPlayer mp) {
		mPrepared = true;
		mListenerHandler.obtainMessage(16385, mp).sendToTarget();
	}

	@Override
	public void onCompletion(BaseMediaPlayer mp) {
		mListenerHandler.obtainMessage(16388, mp).sendToTarget();
	}

	@Override
	public void onBufferingUpdate(BaseMediaPlayer mp, int percent) {
		mListenerHandler.obtainMessage(16389, percent, 0, mp).sendToTarget();
	}

	@Override
	public void onVideoSizeChanged(BaseMediaPlayer mp, int width, int height) {
		mListenerHandler.obtainMessage(16390, mp).sendToTarget();
	}

	final void handlePrepared(BaseMediaPlayer mp) {
		showLoading(false);
	}

	/**
	 * Runs on the UI thread, or on the control thread for message 4.
	 */
	final void handleError(BaseMediaPlayer mp, int what, int extra) {
		Log.e("MediaPlayerView", "error " + what + ", " + extra);
		showLoading(false);
		if (mOnErrorListener != null)
			mOnErrorListener.onError(mp, what, extra);
	}

	/**
	 * Loading shows while the player buffers.
	 */
	final void handleInfo(BaseMediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			showLoading(true);
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			showLoading(false);
	}

	final void handleCompletion(BaseMediaPlayer mp) {
		showLoading(false);
	}

	final void handleBufferingUpdate(BaseMediaPlayer mp, int percent) {
		Log.v("MediaPlayerView", "buffering " + percent + "%");
	}

	final void handleVideoSizeChanged(BaseMediaPlayer mp) {
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		mMainHandler.post(new FixedSizeRunnable(this, mVideoWidth, mVideoHeight));
	}

	final void setDisplayMode(int mode) {
		mCurrentMode = mode;
		changeRatio(mode);
	}

	/**
	 * Mode 0 shrinks the view to the video's aspect ratio, centred in the parent by equal margins;
	 * any other mode, or an unknown video size, fills the parent.
	 */
	final void changeRatio(int mode) {
		View parent = (View) getParent();
		int width = parent.getWidth();
		int height = parent.getHeight();
		int marginX = 0;
		int marginY = 0;
		if (mode == 0 && mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * height > width * mVideoHeight)
				marginY = (height - width * mVideoHeight / mVideoWidth) / 2;
			else
				marginX = (width - height * mVideoWidth / mVideoHeight) / 2;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.setMargins(marginX, marginY, marginX, marginY);
		setLayoutParams(params);
	}

	private void showLoading(boolean show) {
		mStateObservable.notifyObservers(Boolean.valueOf(show));
		if (mOnProgressBarListener != null) {
			if (show)
				mOnProgressBarListener.onShow();
			else
				mOnProgressBarListener.onHide();
		}
	}
}

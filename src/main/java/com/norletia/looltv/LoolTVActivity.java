/*
 * A full-screen landscape TV player activity that maps remote-control keys to channel, source,
 * favorite and lock actions. Most work is queued as numbered messages on three Handlers: uiHandler
 * runs the timed overlays, playHandler drives playback, and rollHandler handles the scrolling
 * title. onCreate wires the MediaPlayerView, with this activity as its error listener and status
 * observer, and sets up the channel list, info panel and menu popups. It also starts the
 * ChannelDownloader and a PeriodicUpdater thread. On a player error, onError posts to playHandler,
 * and handlePlayError chooses a fallback decoder or source. onDestroy clears every handler,
 * releases the components and kills the process.
 */
package com.norletia.looltv;

import ZenraNex.Interface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldeza.tools.AppTools;
import com.forcetech.android.ForceTV;
import com.norletia.looltv.gridview.ChannelListPopup;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.player.BaseMediaPlayer;
import com.norletia.looltv.player.ErrorListener;
import com.norletia.looltv.player.MediaPlayerView;
import com.norletia.looltv.player.ProxyMediaPlayer;
import com.norletia.looltv.start.UpdateManager;
import com.norletia.looltv.widget.MarqueeText;
import com.norletia.looltv.widget.OptionMenuPopup;
import com.norletia.looltv.widget.ProgramInfoPanel;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

public class LoolTVActivity extends Activity implements ErrorListener,
		Observer {

	MediaPlayerView playerView;
	ProgressBar loadingBar;
	TextView channelNameView;
	TextView toastView;
	TextView exitHintView;
	private TextView dueDateView;
	MarqueeText rollTitleView;
	ProgramInfoPanel infoPanel;
	ChannelListPopup channelManager;
	OptionMenuPopup menuPanel;
	private UpdateManager installer;
	private ChannelDownloader updateChecker;
	private Timer timer = new Timer(true);

	/**
	 * Each handler is given this activity, so its messages act on the views and channel state
	 * below.
	 */
	Handler uiHandler = new PlayerMessageHandler(this);
	Handler playHandler = new PlaybackMessageHandler(this);
	Handler rollHandler = new MarqueeMessageHandler(this);

	/**
	 * loading keeps the loading-bar visibility calls idempotent; switching is set by
	 * showChannelName and cleared by clearSwitching; resumed is set in onResume and cleared by
	 * clearResumed.
	 */
	boolean loading, resumed, switching, sourcePending;
	private long lastBackTime;
	private int screenWidth, screenHeight;
	App app;
	/**
	 * Name of the channel most recently started, which lets playCurrentChannel replay a locked
	 * channel without asking for the password again.
	 */
	String lastChannelName = null;
	/**
	 * onError ignores any further errors from the player stored here, so each player is handled
	 * only once.
	 */
	BaseMediaPlayer lastFailedPlayer = null;

	Animation dismiss;
	String mRollTitles;
	boolean mRollDirectLeft;

	/**
	 * Cycles through the current channel's links with wrap-around. With linkCount 3, index 0 and
	 * direction -1 give 2, and index 2 with direction +1 gives 0. Nothing happens when the channel
	 * has one link or fewer.
	 */
	private void switchSource(int switchDir) {
		PlayingChannel currentChannel = channelManager.getCurrentChannel();
		if (currentChannel == null || currentChannel.linkCount <= 1)
			return;
		int newSourceIndex = currentChannel.linkIndex + switchDir;
		if (newSourceIndex < 0)
			newSourceIndex = currentChannel.linkCount - 1;
		if (newSourceIndex >= currentChannel.linkCount)
			newSourceIndex = 0;
		String label = getResources().getString(R.string.switch_source_item);
		String switchHint = getResources().getString(
				R.string.video_switched, label + (newSourceIndex + 1));
		showToast(switchHint);

		channelManager.switchSource(newSourceIndex);
		// Type "6" channels are not replayed here; for the others, any pending message 1 is
		// removed first so that rapid presses collapse into a single replay 500 ms after the last
		// press.
		if (!channelManager.currentChannel.type.equals("6")) {
			playHandler.removeMessages(1);
			playHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	/**
	 * Blackens the player and shows the name overlay, then posts uiHandler messages 28 and 32 to
	 * run after one second.
	 */
	void showChannelName(String channelName) {
		switching = true;
		playerView.setBackgroundColor(Color.BLACK);
		channelNameView.setText(channelName);
		channelNameView.setVisibility(View.VISIBLE);
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(28),
				1000);
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(32),
				1000);
	}

	private void showToast(String msg) {
		toastView.setText(msg);
		toastView.setVisibility(View.VISIBLE);
		// Re-arms a single delayed message 29, so only the 2-second timer from the latest toast is
		// left.
		uiHandler.removeMessages(29);
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(29),
				2000);
	}

	final void showChannelList() {
		channelManager.showList(playerView);
	}

	final void showMenu() {
		OptionMenuPopup.resetAutoHide();
		menuPanel.show(playerView);
	}

	private boolean setChannelLock(boolean locked) {
		if (channelManager != null)
			return channelManager.setCurrentLocked(locked);
		return false;
	}

	final boolean isChannelLocked() {
		if (channelManager != null)
			return channelManager.isCurrentLocked();
		return false;
	}

	void clearSwitching() {
		switching = false;
	}

	void showInfoPanel() {
		if (!channelManager.isShowing()) {
			infoPanel.show(playerView);
		}
	}

	/**
	 * Stops the current playback before deciding what to play, so a locked channel shows its
	 * password prompt over a stopped player.
	 */
	void playCurrentChannel() {
		playerView.stopPlayback();
		PlayingChannel channel = channelManager.getCurrentChannel();
		if (channel != null) {
			// a locked channel asks for the password unless it is already playing
			if (isChannelLocked() && !channel.name.equals(lastChannelName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle("The channel have been locked,Please enter the password!");
				EditText passwordInput = new EditText(this);
				passwordInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				builder.setView(passwordInput);
				builder.setPositiveButton("OK", null).setNegativeButton("CANCEL",
						null);
				AlertDialog dialog = builder.create();
				dialog.show();
				// Dialog buttons only exist after show(), and replacing their listener lets
				// PasswordConfirmListener decide when the dialog closes.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new PasswordConfirmListener(this, passwordInput, channel,
								dialog));
			} else {
				infoPanel.setChannel(channel);
				// Shows the name with a 1-based source position, for example "News   2/3" for
				// linkIndex 1 of 3 links.
				showChannelName(String.format("%s   %d/%d", channel.name,
						Integer.valueOf(channel.linkIndex + 1),
						Integer.valueOf(channel.linkCount)));
				playerView.setDecoderType(channel.sourceType);
				playerView.setVideoUri(channel.url);
				lastChannelName = channel.name;
			}
		}
	}

	/**
	 * Posts message 27 first, then picks a fallback. A sourceType 1 channel gets its source reset
	 * and a replay 500 ms later, unless the re-read channel has sourceType 2. Otherwise the next
	 * link is tried. When there is no next link or no channel, an error toast is shown and message
	 * 3 is posted after 2 seconds.
	 */
	void handlePlayError() {
		uiHandler.sendMessage(uiHandler.obtainMessage(27));
		PlayingChannel channel = channelManager.getCurrentChannel();
		if (channel != null) {
			if (channel.sourceType == 1) {
				showToast(getResources().getString(
						R.string.switch_to_software_decode));
				PlayingChannel current = channelManager.getCurrentChannel();
				if (current != null && current.sourceType != 2) {
					channelManager.resetCurrentSource();
					playHandler.removeMessages(1);
					playHandler.sendEmptyMessageDelayed(1, 500);
				}
				return;
			}
			int nextSourceIndex = channel.linkIndex + 1;
			// At the last link the index becomes -1; for example, linkIndex 2 with linkCount 3
			// gives 3, which falls through to the error toast.
			if (nextSourceIndex >= channel.linkCount)
				nextSourceIndex = -1;
			if (nextSourceIndex >= 0) {
				showToast(getResources().getString(
						R.string.switch_to_next_video_source));
				if (channelManager.getCurrentChannel() != null) {
					channelManager.switchSource(nextSourceIndex);
					if (!channelManager.currentChannel.type.equals("6")) {
						playHandler.removeMessages(1);
						playHandler.sendEmptyMessageDelayed(1, 500);
						return;
					}
				}
				return;
			}
		}
		showToast(getResources().getString(
				R.string.VideoView_error_text_unknown));
		playHandler.removeMessages(3);
		playHandler.sendMessageDelayed(playHandler.obtainMessage(3), 2000);
	}

	/**
	 * Hides all three popups before asking the channel list to refresh from its URL.
	 */
	void hidePopupsAndRefresh() {
		channelManager.hideList();
		infoPanel.hide();
		menuPanel.hide();
		channelManager.updateFromUrl();
	}

	void showLoading() {
		if (!loading) {
			loading = true;
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	void hideLoading() {
		if (loading) {
			loading = false;
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a non-cancelable renewal dialog that shows a card ID. The ID is the Wi-Fi MAC, or the
	 * STB MAC when the Wi-Fi MAC is null and AppTools.useMacFallback is set.
	 */
	void showServiceExpiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		String cardId = App.getWifiMac();
		if (cardId == null && AppTools.useMacFallback) {
			cardId = App.getStbMac();
		}
		MemberInfo dealer = App.getUserInfo();
		if (dealer.getMessage() != null) {
			builder.setMessage("Service time finished,If you need renew "
					+ dealer.getMessage() + " Or input CardID.MAC:" + cardId);
		} else {
			builder.setMessage("Service time finished,If you need renew please contact your dealer Or input CardID.MAC:"
					+ cardId);
		}
		EditText cardInput = new EditText(this);
		builder.setView(cardInput);
		builder.setPositiveButton("OK", null).setNegativeButton("CANCEL", null);
		AlertDialog dialog = builder.create();
		dialog.show();
		// Both button listeners are replaced after show(), so BuyClickListener and
		// CancelClickListener control when the dialog closes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new BuyClickListener(this, cardInput, dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new CancelClickListener(this, dialog));
	}

	void clearResumed() {
		resumed = false;
	}

	public final boolean isFavorite() {
		if (channelManager != null)
			return channelManager.isCurrentFavorite();
		return false;
	}

	public final boolean setFavorite(boolean favorite) {
		if (channelManager != null)
			return channelManager.setCurrentFavorite(favorite);
		return false;
	}

	/**
	 * Toggles the favorite state by setting the opposite of the current one; it does nothing while
	 * channelManager is null.
	 */
	public final void favoriteClick() {
		setFavorite(!isFavorite());
	}

	public final void showExitHint() {
		exitHintView.setText(getResources().getString(R.string.exit_hint));
		exitHintView.setVisibility(View.VISIBLE);
		// As with the toast, removing message 31 first keeps a single 2-second timer for the
		// latest hint.
		uiHandler.removeMessages(31);
		uiHandler.sendMessageDelayed(
				uiHandler.obtainMessage(31), 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) this.getApplicationContext();

		// Window features must be requested before setContentView, which is why this comes ahead
		// of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Display display = getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		setContentView(R.layout.tv_ui);
		resumed = false;
		lastBackTime = 0;
		loading = false;
		switching = false;
		sourcePending = false;

		dismiss = AnimationUtils.loadAnimation(this, R.anim.text_dismiss);
		loadingBar = (ProgressBar) findViewById(R.id.progress);

		channelNameView = (TextView) findViewById(R.id.channelname);
		toastView = (TextView) findViewById(R.id.toast_dlg);
		exitHintView = (TextView) findViewById(R.id.exit_dlg);
		dueDateView = (TextView) findViewById(R.id.due_date);

		String deviceId = Settings.Secure.getString(
				getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The proxy interface is created only when the flag is on; a failure is logged, and
		// proxyInterface is then left unchanged.
		if (AppTools.proxyEnabled == true) {
			try {
				ProxyMediaPlayer.proxyInterface = new Interface();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		playerView = (MediaPlayerView) findViewById(R.id.tv_videview);
		playerView.setFocusable(false);

		playerView.setOnErrorListener(this);
		playerView.addStatusObservable(this);
		playerView.setUniqueId(deviceId);
		// When App.userInfoUrl is set, its text is shown in a dialog whose OK button uses
		// ExitDialogListener.
		if (App.userInfoUrl != null) {
			String message = App.userInfoUrl;
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("")
					.setMessage(message)
					.setPositiveButton("OK", new ExitDialogListener(this))
					.create();
			dialog.show();
		}

		playerView.setOnTouchListener(new ActivityTouchListener(this));
		playerView.setOnProgressBarListener(new PlayerCallback(this));
		ForceTV.initForceClient();
		infoPanel = new ProgramInfoPanel(this, this.playHandler);
		infoPanel.setTimeoutHandler(uiHandler);
		infoPanel.setSize(screenWidth, screenHeight);

		// The channel list, like the info panel, posts to playHandler and uses uiHandler for
		// dismissal; it needs the screen size before init().
		channelManager = new ChannelListPopup(this, this.playHandler);
		channelManager.setDismissHandler(uiHandler);
		channelManager.setScreenSize(screenWidth, screenHeight);
		channelManager.init();

		menuPanel = new OptionMenuPopup(this);
		OptionMenuPopup.handler = uiHandler;
		menuPanel.setActivity(this);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("install_url");
			// An install_url extra starts an UpdateManager download; onDestroy later disables its
			// dialog.
			if (url != null && !url.isEmpty()) {
				installer = new UpdateManager(this);
				installer.download(url);
			}
		}

		if (app.getServerInfo() != null)
			mRollTitles = app.getServerInfo().getUrl();
		mRollDirectLeft = channelManager.isRollLeft();
		rollTitleView = (MarqueeText) findViewById(R.id.marqueetext);
		// The marquee runs only when server info supplies non-empty text, and rollHandler message
		// 1 is scheduled after 5 × 60 × 1000 = 300000 ms.
		if (mRollTitles != null && !mRollTitles.isEmpty()) {
			rollTitleView.setText(mRollTitles);
			rollTitleView.setDirectLeft(mRollDirectLeft);
			rollTitleView.startScroll();
			rollTitleView.setVisibility(View.VISIBLE);
			rollHandler.sendEmptyMessageDelayed(1, 5 * 60 * 1000);
		} else
			rollTitleView.setVisibility(View.GONE);

		updateChecker = new ChannelDownloader(playHandler);
		updateChecker.start();
		new Thread(new PeriodicUpdater(this)).start();
	}

	/**
	 * Removes every queued handler message before releasing components, so that delayed posts do
	 * not run after their targets are released. It ends by killing the whole process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		playHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		rollHandler.removeCallbacksAndMessages(null);

		ForceTV.stopForceClient();
		playerView.destroyMediaPlayer();
		if (rollTitleView != null)
			rollTitleView.stopScroll();
		if (updateChecker != null)
			updateChecker.stop();
		if (installer != null)
			installer.disableDialog();
		if (channelManager != null)
			channelManager.release();
		if (infoPanel != null)
			infoPanel.hide();
		if (menuPanel != null)
			menuPanel.hide();
		timer.cancel();

		Process.killProcess(Process.myPid());

	}

	/**
	 * Posts 14 and then 6 to playHandler for the first error from a given player; later errors
	 * from that same player return false straight away.
	 */
	@Override
	public boolean onError(BaseMediaPlayer mp, int what, int extra) {
		if (lastFailedPlayer != null && lastFailedPlayer == mp) {
			return false;
		}
		lastFailedPlayer = mp;
		playHandler.sendEmptyMessage(14);
		playHandler
				.sendMessage(this.playHandler.obtainMessage(6));
		return true;
	}

	/**
	 * Count the repeated key-down events while Enter or 5 is held; onKeyUp resets them.
	 */
	int favKeyCount = 0;
	int lockKeyCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			switchSource(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			switchSource(1);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses more than 2 seconds apart only post hint message 30. For example, presses at
			// 0 and 1500 ms exit the app, while presses at 0 and 2500 ms show the hint again.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				uiHandler.sendMessage(uiHandler.obtainMessage(30));
				lastBackTime = System.currentTimeMillis();
			} else {
				// On exit, an initialized proxy is stopped and AppConfig.stopUpdates is set before
				// finishing.
				if (AppTools.proxyEnabled == true
						&& ProxyMediaPlayer.proxyInitialized) {
					ProxyMediaPlayer.proxyInterface.ZIXI_StopProxy();
				}
				AppConfig.stopUpdates = true;
				this.overridePendingTransition(R.anim.dialog_tv_off, 0);
				timer.cancel();
				finish();
				this.onDestroy();
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// The action fires only on exactly the fifth repeat, so holding the key longer does
			// not add the favorite again.
			favKeyCount++;
			if (favKeyCount == 5) {
				if (isFavorite() == false) {
					if (setFavorite(true)) {
						AppTools.showShortToast(this,
								"Add to FAV list success");
					}
				} else {
					AppTools.showShortToast(this,
							"This channel already existied in FAV list");
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_5) {
			lockKeyCount++;
			// Also fires only on exactly the fifth repeat, toggling the lock once per hold of key
			// 5.
			if (lockKeyCount == 5) {
				if (isChannelLocked() == false) {
					if (setChannelLock(true) == true) {
						AppTools.showShortToast(this,
								"The channel have been locked!");
					}

				} else {
					if (setChannelLock(false) == true) {
						AppTools.showShortToast(this,
								"The channel have been unlocked!");
					}

				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Up and down act on release: any pending message 4 or 3 is removed and a fresh one is posted
	 * straight away.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			playHandler.removeMessages(3);
			playHandler
					.sendMessage(this.playHandler.obtainMessage(3));
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			playHandler.removeMessages(4);
			playHandler
					.sendMessage(this.playHandler.obtainMessage(4));
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// A short press, meaning one to four downs, hides the info panel and opens the channel
			// list; a hold that reached five does not.
			if (favKeyCount > 0 && favKeyCount < 5) {
				infoPanel.hide();
				showChannelList();
			}

			favKeyCount = 0;
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			lockKeyCount = 0;
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	/**
	 * Playback is stopped in both onPause and onStop, so that the player does not run while the
	 * activity is not visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		playerView.stopPlayback();
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		playerView.stopPlayback();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observer expects a Boolean: true posts 13 and false posts 14. A null value would
		// throw when it is unboxed.
		boolean show = (Boolean) data;

		if (show)
			playHandler.sendEmptyMessage(13);
		else
			playHandler.sendEmptyMessage(14);
	}

}

/*
 * Runs LoolTVActivity under Robolectric with shadow media players and checks what each start, key
 * and player event makes it play. Every MediaPlayer created is recorded through the create
 * listener, so last() is the newest one, and assertPlaying checks its URL and state. open() starts
 * the player like Fixtures.openPlayer but keeps the ActivityController for pause, stop, restart
 * and destroy. run() advances the main looper, then alternates the control-thread looper with the
 * main looper, because work passes between them. tearDown releases the player, waits for its
 * thread and resets the static flags the tests set.
 */
package com.norletia.looltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TextCodec;
import com.norletia.looltv.database.LoolTvDao;
import com.norletia.looltv.player.DefMediaPlayer;
import com.norletia.looltv.player.ProxyMediaPlayer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/** The player's playback jobs, from LoolTVActivity's start, keys and player events. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Filled in creation order, so its tail is the newest player.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	ActivityController<LoolTVActivity> controller;
	LoolTVActivity activity;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a player another test class left open is not this start's
		ReflectionHelpers.setStaticField(DefMediaPlayer.class, "instance", null);
		ReflectionHelpers.setStaticField(ProxyMediaPlayer.class, "instance", null);
	}

	@After
	public void tearDown() throws InterruptedException {
		// closePlayer dereferences activity, so every test must have called open before it ends.
		closePlayer();
		// These statics are changed by the proxy tests and by the exit path; resetting them keeps
		// later tests from seeing a proxy player or stopped updates.
		AppTools.proxyEnabled = false;
		AppConfig.stopUpdates = false;
		ProxyMediaPlayer.proxyInitialized = false;
		ProxyMediaPlayer.proxyInterface = null;
	}

	/** Ends the player's thread once it released the shared player, before the next start. */
	void closePlayer() throws InterruptedException {
		// The join waits at most 5 s and raises no failure if the thread is still alive after
		// that.
		activity.playerView.destroyMediaPlayer();
		((HandlerThread) ReflectionHelpers.getField(activity.playerView, "mControlThread")).join(5000);
	}

	/** A start as Appstart makes it: channel.xml in place, the activity resumed, its surface created. */
	void open(String xml) throws Exception {
		Host.prepare();
		Fixtures.writeChannels(xml);
		// The controller is kept for later lifecycle calls; setup() takes the activity through
		// create, start and resume.
		controller = Robolectric.buildActivity(LoolTVActivity.class).setup();
		activity = controller.get();
		Host.activities.add(activity);
		Host.step();
		// 1.5 s of main-looper time lets the first play start before a test asserts on it.
		run(1500);
	}

	/** The main looper's time, then the player's control thread and what it sends back. */
	void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The looper is read on every call and null-checked, because HandlerThread.getLooper gives
		// null once the thread has ended, for example after exit.
		Looper control = ((HandlerThread) ReflectionHelpers.getField(activity.playerView, "mControlThread")).getLooper();
		// Three rounds let a chain such as control to main to control to main settle; a longer
		// chain would need more rounds.
		for (int i = 0; i < 3; i++) {
			if (control != null) {
				shadowOf(control).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void key(int code) {
		// dispatchKeyEvent goes through the activity's full key path, unlike the onKeyDown/onKeyUp
		// calls in the other tests; run(0) flushes queued work without moving time.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(0);
	}

	ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	void assertPlaying(String url) {
		// The shadow's DataSource field holds the string the player was given, so the URL is
		// compared exactly.
		assertEquals(url, ReflectionHelpers.getField(last().getDataSource(), "dataSource"));
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
	}

	String toast() {
		// Gives null while the toast view is hidden, so assertEquals(null, toast()) checks that no
		// message is shown.
		return activity.toastView.getVisibility() == View.VISIBLE ? activity.toastView.getText().toString() : null;
	}

	@Test
	public void firstStartPlaysFirstChannelLaterStartTheSavedOne() throws Exception {
		ChannelInfo fav = new ChannelInfo();
		fav.name = "S1";
		// A favourite named S1 stored before the start adds a third group, Favorite, whose entry
		// carries S1's link.
		new LoolTvDao(RuntimeEnvironment.getApplication()).insert(fav);
		open(Fixtures.CHANNELS);
		assertPlaying("http://s/n1");
		List<ChannelGroup> groups = ReflectionHelpers.getField(activity.channelManager, "typeList");
		assertEquals("[News, Sports, Favorite]", groups.stream().map(g -> g.title).toList().toString());
		ChannelInfo n2 = (ChannelInfo) groups.get(0).entries.get(1);
		// N2's links keep their order, so n2b is items[1].
		assertEquals("http://s/n2b", ((FilmLinkInfo) n2.items.get(1)).url);
		ChannelInfo s1 = (ChannelInfo) groups.get(2).entries.get(0);
		assertEquals("http://s/s1", ((FilmLinkInfo) s1.items.get(0)).url);

		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Back from another app: the surface is created again after resume.
		controller.pause().stop();
		run(0);
		assertEquals(ShadowMediaPlayer.State.END, last().getState());
		controller.restart().resume();
		for (SurfaceHolder.Callback callback : shadowOf(activity.playerView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(activity.playerView.getHolder());
		}
		run(1500);
		assertPlaying("http://s/n2a");
		// Destroying kills the process and saves the playing channel's name, N2, under
		// PrefsChannelFile, which the second open reads back.
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("N2", activity.getSharedPreferences("PrefsChannelFile", 0).getString("channelname", null));
		closePlayer();

		open(Fixtures.CHANNELS);
		assertPlaying("http://s/n2a");
		// N2 is restored at list index 1, its place in News.
		assertEquals(1, activity.channelManager.getCurrentChannel().listIndex);
	}

	@Test
	public void channelNameInfoPanelAndLoadingBar() throws Exception {
		// N1's logo as the channel list's image loader caches it
		File cached = new File(AppConfig.cacheDir, "n1.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
		open(Fixtures.CHANNELS);
		cached.delete();
		assertEquals(View.VISIBLE, activity.channelNameView.getVisibility());
		assertEquals("N1   1/1", activity.channelNameView.getText().toString());
		// The name label hides 1 s after the start and the info panel is then showing.
		run(1000);
		assertEquals(View.GONE, activity.channelNameView.getVisibility());
		PopupWindow panel = ReflectionHelpers.getField(activity.infoPanel, "popup");
		assertTrue(panel.isShowing());
		assertEquals("N1", ((TextView) ReflectionHelpers.getField(activity.infoPanel, "channelNameView")).getText().toString());
		ImageView logo = ReflectionHelpers.getField(activity.infoPanel, "channelLogoView");
		assertTrue(logo.getDrawable() instanceof BitmapDrawable);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		run(1000);
		// N2 has no logo attribute, so the panel falls back to R.drawable.tv.
		assertEquals(R.drawable.tv, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// After the channel change the panel still shows at 8 s and is gone at 9 s.
		run(7000);
		assertTrue(panel.isShowing());
		run(1000);
		assertFalse(panel.isShowing());

		assertEquals(View.GONE, activity.loadingBar.getVisibility());
		// Buffering start shows the loading bar and buffering end hides it again.
		last().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		run(0);
		assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
		last().invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		run(0);
		assertEquals(View.GONE, activity.loadingBar.getVisibility());
	}

	@Test
	public void channelUpDownAndSourceLeftRight() throws Exception {
		open(Fixtures.CHANNELS);
		// Up from the first channel wraps to News' last channel, N3; down then comes back to N1.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertPlaying("http://s/n3");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertPlaying("http://s/n1");
		// N1 has one link, so a source switch shows no toast; on N2 the switch to source 2 plays
		// only after 500 ms.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(null, toast());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertPlaying("http://s/n2a");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Switched to Source 2", toast());
		run(500);
		assertPlaying("http://s/n2b");
		// A second right wraps from source 2 back to the first link.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		run(500);
		assertPlaying("http://s/n2a");
		// Left from the first source wraps to the last one, which with two links is source 2.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("Switched to Source 2", toast());
		run(500);
		assertPlaying("http://s/n2b");
	}

	@Test
	public void playErrorChain() throws Exception {
		// n3 raises an exception when its data source is set, so N3's player never starts.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://s/n3"), new IOException("no stream"));
		open(Fixtures.CHANNELS);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// The first error on N2's first link (mode hw) retries that link in software decoding,
		// leaving sourceType 0.
		last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		run(0);
		assertEquals("Switching to software decoding", toast());
		// a second error of the same player is not handled again
		last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		run(500);
		assertPlaying("http://s/n2a");
		assertEquals(0, activity.channelManager.getCurrentChannel().sourceType);
		// The next error moves to the next link, n2b; an error on the last link reports that the
		// video can't be played, and 2 s later N3 is tried.
		last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		run(0);
		assertEquals("Switching to the next video source", toast());
		run(500);
		assertPlaying("http://s/n2b");
		last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		run(0);
		assertEquals("This video can't be played", toast());
		run(2000);
		// N3's stream never starts: the connection check raises the error after 5 s.
		assertEquals("N3", activity.channelManager.getCurrentChannel().name);
		assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
		// N3 never starts, so the loading bar stays up until the 5 s check reports the error; 2 s
		// after that, playback wraps round to N1.
		run(5000);
		assertEquals("This video can't be played", toast());
		assertEquals(View.GONE, activity.loadingBar.getVisibility());
		run(2000);
		assertPlaying("http://s/n1");
	}

	@Test
	public void playNextWrapClampAndSourceType() throws Exception {
		// C1's link has mode hw-only and gives sourceType 1. C2 (type 3 on the channel) and C3
		// (type 3 on its link) both give 2.
		open("<response method=\"x\"><liveType name=\"A\"><channel name=\"C1\"><addressInfo url=\"http://s/c1\" mode=\"hw-only\"/></channel>"
				+ "<channel name=\"C2\" type=\"3\"><addressInfo url=\"http://s/c2\" mode=\"hw\"/></channel>"
				+ "<channel name=\"C3\"><addressInfo url=\"http://s/c3\" type=\"3\"/></channel></liveType>"
				+ "<liveType name=\"B\"><channel name=\"D1\"><addressInfo url=\"http://s/d1\"/></channel></liveType></response>");
		PlayingChannel c = activity.channelManager.getCurrentChannel();
		assertEquals(1, c.sourceType);
		activity.channelManager.playNext(1);
		assertEquals("C2 2", c.name + " " + c.sourceType);
		activity.channelManager.playNext(1);
		assertEquals("C3 2", c.name + " " + c.sourceType);
		// a stale index is clamped to the last channel before the step
		c.listIndex = 7;
		activity.channelManager.playNext(-1);
		assertEquals("C2", c.name);
		c.listIndex = 7;
		activity.channelManager.playNext(1);
		assertEquals("C1", c.name);
		// sortIndex 5 names no group, so playNext lands on C1 in group 0 instead of stepping to
		// C2.
		c.sortIndex = 5;
		activity.channelManager.playNext(1);
		assertEquals("C1 0", c.name + " " + c.sortIndex);
		// the only channel of its group stays as it is
		c.sortIndex = 1;
		c.name = "D1";
		// Clearing message 0 first means hasMessages shows whether this playNext posted a play.
		activity.playHandler.removeMessages(0);
		activity.channelManager.playNext(1);
		assertFalse(activity.playHandler.hasMessages(0));
		// Under the name C1, the step in group 1 reaches D1 with sourceType 0 and posts a play.
		c.name = "C1";
		activity.channelManager.playNext(1);
		assertEquals("D1 0", c.name + " " + c.sourceType);
		assertTrue(activity.playHandler.hasMessages(0));
	}

	@Test
	public void backTwiceExits() throws Exception {
		// The proxy is enabled before open, and its interface is replaced after open by one that
		// only records the stop-proxy call.
		AppTools.proxyEnabled = true;
		open(Fixtures.CHANNELS);
		boolean[] stopped = new boolean[1];
		ProxyMediaPlayer.proxyInitialized = true;
		ProxyMediaPlayer.proxyInterface = new ZenraNex.Interface() {
			@Override
			public synchronized void ZIXI_StopProxy() {
				stopped[0] = true;
			}
		};
		// The first back shows the exit hint, which hides after 2 s without finishing the
		// activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, activity.exitHintView.getVisibility());
		assertEquals("Press BACK again to exit", activity.exitHintView.getText().toString());
		run(2000);
		assertEquals(View.GONE, activity.exitHintView.getVisibility());
		assertFalse(activity.isFinishing());
		// the 2 s window is the wall clock's: the second press follows at once
		key(KeyEvent.KEYCODE_BACK);
		// The second back finishes the activity, stops the proxy and the update checker, ends the
		// control thread and the player, and kills the process.
		assertTrue(activity.isFinishing());
		assertTrue(stopped[0]);
		assertTrue(AppConfig.stopUpdates);
		assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "updateChecker"), "stopped"));
		HandlerThread control = ReflectionHelpers.getField(activity.playerView, "mControlThread");
		control.join(5000);
		assertFalse(control.isAlive());
		assertEquals(ShadowMediaPlayer.State.END, last().getState());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void p2pLinkSwitchesTheLocalClientFirst() throws Exception {
		// The link's address is the encoded film@server@link triple; its type is 6 and its format
		// ts.
		String address = TextCodec.encode("film7@srv2@link3");
		List<String> commands = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9906), 0);
		server.createContext("/", exchange -> {
			commands.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery() + " played:" + players.size());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			open("<response method=\"x\"><liveType name=\"News\"><channel name=\"P\"><addressInfo url=\"" + address
					+ "\" type=\"6\" format=\"ts\"/></channel></liveType></response>");
			// Polls for up to 100 × 50 ms = 5 s of real time, because the request is served on the
			// HTTP server's own thread.
			for (int i = 0; i < 100 && players.isEmpty(); i++) {
				Thread.sleep(50);
				run(0);
			}
		} finally {
			server.stop(0);
		}
		// played:0 shows the switch command was sent before any player was created; playback then
		// uses the film id with the .ts format on the same host.
		assertEquals("[/cmd.xml?cmd=switch_chan&id=film7&server=srv2&link=link3 played:0]", commands.toString());
		assertPlaying("http://127.0.0.1:9906/film7.ts");
	}

	@Test
	public void zixiLinkPlaysThroughTheProxy() throws Exception {
		// This device id later appears as the user parameter of the proxy URL.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "box42");
		open("<response method=\"x\"><liveType name=\"News\"><channel name=\"Z\" type=\"3\"><addressInfo url=\"zixi://h:2077/live\"/></channel>"
				+ "<channel name=\"N\"><addressInfo url=\"http://s/n\"/></channel></liveType></response>");
		// The link is URL-encoded into a request to the local proxy on port 50000, with token 0,
		// mode 1 and the device id.
		assertPlaying("http://127.0.0.1:50000/?url=" + URLEncoder.encode("zixi://h:2077/live", "UTF-8") + "&token=0&mode=1&user=box42");
		Object proxy = ReflectionHelpers.getField(activity.playerView, "mPlayer");
		assertTrue(proxy instanceof ProxyMediaPlayer);
		((ProxyMediaPlayer) proxy).timer.cancel();
		Runnable poll = ReflectionHelpers.getField(proxy, "checkTask");
		poll.run();
		poll.run();
		run(0);
		assertEquals(null, toast());
		poll.run();
		run(0);
		assertEquals("This video can't be played", toast());
		run(2000);
		assertPlaying("http://s/n");
		// converted, the link's host and port go into separate segments
		String converted = new ZenraNex.Interface().ZIXI_GenerateRequest(-1, 0, 0, "zixi://h:2077/live", false, 0, true, "box42");
		assertTrue(converted, converted.startsWith("http://127.0.0.1:50000/HOST_h/MODE_0/")
				&& converted.endsWith("/PORT_2077/ZiXi_params_end/live"));
		// with the proxy enabled but no interface made, there is no proxy player
		AppTools.proxyEnabled = true;
		ProxyMediaPlayer.proxyInterface = null;
		ProxyMediaPlayer.proxyInitialized = false;
		assertEquals(null, ProxyMediaPlayer.getInstance());
	}
}

/*
 * Drives the player's background jobs against a local HTTP server: the marquee message, one round
 * each of the periodic update and the list refresh, the install_url download, and the list update
 * rules. Each test puts the bodies to serve in pages, then moves Robolectric's main looper on with
 * idle instead of waiting real minutes. The After step releases any held download, stops the
 * server and clears the static URLs a test set, so the next test starts without them.
 */
package com.norletia.looltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.caldeza.tools.TripleDes;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.ResponseParser;
import com.norletia.looltv.p2p.StbConfigTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/** The player's background jobs, their rounds driven step by step without the hours' wait. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * The server message XML; the tests put the text the marquee should show in place of %s.
	 */
	static final String MESSAGE = "<messager><messName>n</messName><messContent>%s</messContent></messager>";
	/**
	 * Maps a request path to its body; the server's thread reads it while the test writes it,
	 * hence the concurrent map.
	 */
	private final Map<String, String> pages = new ConcurrentHashMap<>();
	/**
	 * Holds the /slow.apk answer for up to 10 s so that a download is still running while the
	 * player closes; the After step also counts it down so no request stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 takes any free port; base reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/slow.apk")) {
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// A path not in pages gets APK-BYTES, with status 200 only for an .apk path and 404
			// otherwise, so /new.apk downloads without a page entry.
			String body = pages.getOrDefault(path, "APK-BYTES");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(pages.containsKey(path) || path.endsWith(".apk") ? 200 : 404, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppConfig.serverIp = "127.0.0.1";
	}

	@After
	public void stop() throws Exception {
		release.countDown();
		server.stop(0);
		// These fields are static and outlive the test, so each one is set back to null.
		StbConfigTask.requestUrl = App.messageUrl = App.liveUrl = null;
	}

	private static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	private static void idle(Duration duration) {
		// Runs every main looper task due within duration and moves the fake clock forward, so
		// delayed messages such as the 5-minute marquee hide fire at once.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	// The message read at the start scrolls in the marquee, and hides after 5 minutes.
	@Test
	public void marqueeShowsServerMessageThenHides() throws Exception {
		pages.put("/msg", String.format(MESSAGE, "Welcome to LoolTV"));
		App.messageUrl = base + "/msg";
		// The message is stored before the player opens, so the player finds it at start.
		app().setServerInfo(ResponseParser.parseMessage(App.messageUrl));
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);

		assertEquals(View.VISIBLE, activity.rollTitleView.getVisibility());
		assertEquals("Welcome to LoolTV", activity.rollTitleView.getText().toString());
		// After 4 minutes the marquee still shows; one more minute reaches the 5-minute mark and
		// hides it.
		idle(Duration.ofMinutes(4));
		assertEquals(View.VISIBLE, activity.rollTitleView.getVisibility());
		idle(Duration.ofMinutes(1));
		assertEquals(View.GONE, activity.rollTitleView.getVisibility());
		assertTrue(activity.dismiss.hasStarted());
	}

	@Test
	public void noMessageNoMarquee() throws Exception {
		// With no server info the marquee never shows.
		app().setServerInfo(null);
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		assertEquals(View.GONE, activity.rollTitleView.getVisibility());
	}

	/**
	 * Builds a user info answer encrypted with TripleDes.text, whose epgkey is itself encrypted
	 * with that key, with status 1 and expire 0; an optional message element changes the wording
	 * of the expiry dialog.
	 */
	private static String members(String message) throws Exception {
		return Fixtures.encrypt("<results><result><memberid>m7</memberid><status>1</status><epgkey>"
				+ Fixtures.encrypt("epgkey", TripleDes.text) + "</epgkey><expire>0</expire></result>"
				+ (message == null ? "" : "<message>" + message + "</message>") + "</results>", TripleDes.text);
	}

	// One round of PeriodicUpdater, its steps in its order (the loop itself sleeps 2 hours first).
	@Test
	public void periodicRoundRenewsMessageAndExpiredAccount() throws Exception {
		// /msg serves the message seen at start; /messager serves the one read during the round.
		pages.put("/userinfo", members("call 555-0100"));
		pages.put("/messager", String.format(MESSAGE, "New offer"));
		pages.put("/msg", String.format(MESSAGE, "Old news"));
		app().setServerInfo(ResponseParser.parseMessage(base + "/msg"));
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		assertEquals("Old news", activity.mRollTitles);
		// Six minutes puts the start message past its own 5-minute hide.
		idle(Duration.ofMinutes(6));
		// what the start left behind it; the validity check goes to the shipped stand-in, which refuses
		App.liveUrl = base + "/userinfo";
		App.messageUrl = base + "/messager";
		StbConfigTask.requestUrl = "http://127.0.0.1:" + Host.cms.getPort() + "/amazetv/cms/jsp/frontmember/geinfo.do";
		// The validity sync must leave result "0" before the round goes on.
		StbConfigTask.syncValidityFile();
		assertEquals("0", StbConfigTask.validateInfo.getResult());

		// the message, read again: a different one scrolls, and hides 5 minutes later
		activity.app.setServerInfo(ResponseParser.parseMessage(App.messageUrl));
		// The round shows only a message that differs from mRollTitles; message 2 shows it and
		// message 1 hides it 300000 ms (5 minutes) later.
		if (!activity.app.getServerInfo().getUrl().equals(activity.mRollTitles)) {
			activity.mRollTitles = activity.app.getServerInfo().getUrl();
			activity.rollHandler.sendEmptyMessage(2);
			activity.rollHandler.sendEmptyMessageDelayed(1, 300000L);
		}
		// One second lets message 2 run.
		idle(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.rollTitleView.getVisibility());
		assertEquals("New offer", activity.rollTitleView.getText().toString());
		idle(Duration.ofMinutes(5));
		assertEquals(View.GONE, activity.rollTitleView.getVisibility());

		// the user info, read again: status 1 with 0 days left -> the service-expired dialog
		List<MemberInfo> list = ResponseParser.parseUserInfoList(App.liveUrl);
		App.setUserInfo(list.get(0));
		assertEquals("1", App.getUserInfo().getStatus());
		assertEquals("0", App.getUserInfo().getExpire());
		// Message 3 runs the account check that, for status 1 with expire 0, opens the expiry
		// dialog.
		activity.rollHandler.sendEmptyMessage(3);
		idle(Duration.ofSeconds(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog ends with the Wi-Fi MAC when there is one, else the box MAC.
		String mac = App.getWifiMac() == null ? App.getStbMac() : App.getWifiMac();
		assertEquals("Service time finished,If you need renew call 555-0100 Or input CardID.MAC:" + mac,
				shadowOf(dialog).getMessage().toString());

		// OK sends the card ID to buyproduct.do: the billing stand-in answers unpaid, the dialog stays
		((EditText) shadowOf(dialog).getView()).setText("CARD42");
		// The answer comes back as a toast, so the test polls for it for up to 10 s.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.runUntil(() -> Host.toasts().contains("\"consume failed\""), 10000));
		assertTrue(dialog.isShowing());
		// CANCEL closes the player
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());

		// without a message from the dealer, the dealer wording
		pages.put("/plain", members(null));
		App.setUserInfo((MemberInfo) ResponseParser.parseUserInfoList(base + "/plain").get(0));
		activity.rollHandler.sendEmptyMessage(3);
		idle(Duration.ofSeconds(1));
		assertEquals("Service time finished,If you need renew please contact your dealer Or input CardID.MAC:" + mac,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// One round of RefreshThread (the loop counts 120 minutes first): checkValidity, download, message 7.
	@Test
	public void refreshRoundSwapsListKeepingPlayingChannel() throws Exception {
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		// Waits for the first channel to play before switching away from it.
		assertTrue(Host.runUntil(() -> activity.channelManager.getCurrentChannel() != null, 5000));
		// Message 3 moves playback from the first channel to N2, so the refresh has to keep a
		// channel other than the first.
		activity.playHandler.sendEmptyMessage(3);
		assertTrue(Host.runUntil(() -> "N2".equals(activity.channelManager.getCurrentChannel().name), 5000));
		// The list is opened so the test can see that the refresh closes it.
		activity.showChannelList();
		assertTrue(activity.channelManager.isShowing());
		// The epgkey is stored encrypted with TripleDes.text; checkValidity has to produce the
		// plain newkey, which then decrypts the new list.
		MemberInfo member = new MemberInfo();
		member.setEpgkey(Fixtures.encrypt("newkey", TripleDes.text));
		App.setUserInfo(member);
		// the new list moves News behind a new group and N2 to the end of News
		pages.put("/list.xml", Fixtures.encrypt(Fixtures.CHANNELS.replace("<liveType name=\"News\">",
				"<liveType name=\"Kids\"><channel name=\"K1\"><addressInfo url=\"http://s/k1\"/></channel></liveType>"
						+ "<liveType name=\"News\">").replace("<channel name=\"N2\">", "<channel name=\"N0\"><addressInfo url=\"http://s/n0\"/></channel>"
						+ "<channel name=\"N4\"><addressInfo url=\"http://s/n4\"/></channel><channel name=\"N2\">"), "newkey"));
		AppConfig.channelUrl = base + "/list.xml";

		// The round's steps are called directly, in the loop's order.
		assertTrue(App.checkValidity());
		assertEquals("newkey", App.validityInfo);
		new ChannelDownloader(activity.playHandler).downloadChannelList(AppConfig.channelUrl);
		Host.step();

		assertFalse(activity.channelManager.isShowing());
		PlayingChannel current = activity.channelManager.getCurrentChannel();
		// N2 keeps playing; News moved behind Kids to sortIndex 1, and the two channels inserted
		// before N2 push it from listIndex 1 to 3.
		assertEquals("N2", current.name);
		assertEquals(1, current.sortIndex);
		assertEquals(3, current.listIndex);
		activity.playHandler.sendEmptyMessage(4); // channel down: the new list's N4 comes before N2
		assertTrue(Host.runUntil(() -> "N4".equals(activity.channelManager.getCurrentChannel().name), 5000));
	}

	// An install_url extra downloads the APK; the dialog offers the package installer.
	@Test
	public void installUrlDownloadsAndOffersInstall() throws Exception {
		AppConfig.otaApkPath = Fixtures.DATA + "/looltv_ota_inc.apk"; // as Appstart sets it
		// Deleted first, so the file checked below can only come from this download.
		new File(AppConfig.otaApkPath).delete();
		LoolTVActivity activity = openWithInstallUrl(base + "/new.apk");
		// The download runs on its own thread, so the test polls for the dialog.
		assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(AppConfig.otaApkPath).toPath())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.Download_succeed), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.install), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the started activity is read.
		idle(Duration.ofMillis(10));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(AppConfig.otaApkPath)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// cancel_btn dismisses it
		ShadowAlertDialog.reset();
		openWithInstallUrl(base + "/new.apk");
		assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(Duration.ofMillis(10));
		assertFalse(dialog.isShowing());

		// a player closing (BACK twice) before the download ends shows no dialog
		ShadowAlertDialog.reset();
		new File(AppConfig.otaApkPath).delete();
		// Two BACK presses close the player while the latch still holds /slow.apk.
		activity = openWithInstallUrl(base + "/slow.apk");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Releasing the latch lets the download end after the player has closed.
		release.countDown();
		// Joins each download thread, found by its class name, so the file and the dialog are
		// checked only after it ends.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.norletia.looltv.start.DownloadThread")) {
				thread.join(5000);
			}
		}
		idle(Duration.ofSeconds(1));
		// The file is still written, yet the closed player shows no dialog.
		assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(AppConfig.otaApkPath).toPath())));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Opens a fresh player with the channel file written and an install_url extra, which starts
	 * the download.
	 */
	private LoolTVActivity openWithInstallUrl(String url) throws Exception {
		Host.prepare();
		Fixtures.writeChannels(Fixtures.CHANNELS);
		Intent intent = new Intent(app(), LoolTVActivity.class).putExtra("install_url", url);
		LoolTVActivity activity = (LoolTVActivity) Host.open(intent);
		return activity;
	}

	// updateFromUrl's rules: a channel gone from its group -> listIndex -1; a group gone -> both -1.
	@Test
	public void updateFromUrlMarksGoneChannelAndGroup() throws Exception {
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		assertTrue(Host.runUntil(() -> activity.channelManager.getCurrentChannel() != null, 5000));
		PlayingChannel current = activity.channelManager.getCurrentChannel();
		assertEquals("N1", current.name);
		// Removes N1, the channel now playing; the lazy .*? stops at N1's own closing tag, so only
		// that channel goes.
		Fixtures.writeChannels(Fixtures.CHANNELS.replaceFirst("<channel name=\"N1\".*?</channel>", ""));
		activity.channelManager.updateFromUrl();
		// N1's group stays at sortIndex 0, but N1 is gone from it, so listIndex becomes -1.
		assertEquals(0, current.sortIndex);
		assertEquals(-1, current.listIndex);

		activity.playHandler.sendEmptyMessage(3); // a channel key starts the group again: N2
		assertTrue(Host.runUntil(() -> "N2".equals(activity.channelManager.getCurrentChannel().name), 5000));
		// the list was showing its last tab, Favorite (2), which the shorter list lacks: the first shows
		ReflectionHelpers.setField(activity.channelManager, "selectedTypeIndex", 2);
		// Drops the whole News group, so both the sortIndex and the listIndex of the playing
		// channel become -1.
		Fixtures.writeChannels(Fixtures.CHANNELS.replaceFirst("<liveType name=\"News\">.*?</liveType>", ""));
		activity.channelManager.updateFromUrl();
		current = activity.channelManager.getCurrentChannel();
		assertEquals(-1, current.sortIndex);
		assertEquals(-1, current.listIndex);
		assertEquals(0, (int) ReflectionHelpers.getField(activity.channelManager, "selectedTypeIndex"));
	}
}

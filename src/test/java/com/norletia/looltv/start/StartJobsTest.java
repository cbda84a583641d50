/*
 * Runs the start screen, Appstart, under Robolectric against Host's CMS and per-test Loopback
 * servers. open clears process-wide statics and the saved domain before launching. refused waits
 * for the refusal dialog and dismisses it, and behindCheck puts in place the member and list key a
 * passed check would leave. Tests then call ConnectionListener.onResult, handler messages or
 * buttons directly to drive each later step. tidy resets the shared statics after each test.
 */
package com.norletia.looltv.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norletia.looltv.AppConfig;
import com.norletia.looltv.Fixtures;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.UpgradeManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** The start screen's jobs behind the licence check, against the test's own CMS on loopback. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * The key the test channel list is encrypted with. behindCheck installs it as App.validityInfo
	 * so the player can decrypt that list.
	 */
	static final String EPGKEY = "epgkey1";

	/** Opens the start screen with the saved domain set to the given server, as in a fresh process. */
	static Appstart open(String domain) throws Exception {
		// Statics survive between tests in one JVM, so the member, its URL and the UpgradeManager
		// singleton are cleared. The domain is written with commit, synchronously, so it is stored
		// before the screen reads it.
		Host.prepare();
		App.userInfo = null;
		App.userInfoUrl = null;
		Field upgrade = UpgradeManager.class.getDeclaredField("instance"); // the process's singleton
		upgrade.setAccessible(true);
		upgrade.set(null, null);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("domain", domain).commit();
		return (Appstart) Host.open(new Intent(RuntimeEnvironment.getApplication(), Appstart.class));
	}

	static boolean shown(String start) {
		// Matches any recorded line of Host.screen that begins with the given text.
		return Host.screen.stream().anyMatch(l -> l.startsWith(start));
	}

	static final String REFUSAL = "dialog: Service not authorized,PLS contact your dealer";

	static Activity last() {
		return Host.activities.get(Host.activities.size() - 1);
	}

	/** Later tests in this JVM find the loops running and no server of a closed test server. */
	@After
	public void tidy() {
		AppConfig.stopUpdates = false;
		AppConfig.serverIp = "127.0.0.1";
		App.userInfoUrl = null;
	}

	/** The start screen once the shipped stand-in has refused its check, its dialog dismissed. */
	static Appstart refused() throws Exception {
		Appstart a = open("127.0.0.1");
		// Waits up to 30 s for the refusal. On timeout the message prints the whole screen log.
		assertTrue(Host.screen.toString(), Host.runUntil(() -> shown(REFUSAL), 30000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return a;
	}

	/** What the check leaves behind it: the member with its days left, the list's key. */
	static void behindCheck(String expire) {
		// Member 7 with status 1 is the accepted case in checkUserStatus, and expire holds the
		// days left as text.
		MemberInfo member = new MemberInfo();
		member.setMemberId("7");
		member.setStatus("1");
		member.setExpire(expire);
		App.userInfo = member;
		App.validityInfo = EPGKEY;
	}

	@Test
	public void startBehindCheckLoadsChannelsAndOpensPlayerWithExpireTip() throws Exception {
		try (Loopback own = new Loopback()) {
			own.put("chan1.xml", Fixtures.encrypt(Fixtures.CHANNELS, EPGKEY));
			String mac = App.getWifiMac() != null ? App.getWifiMac() : App.getStbMac();
			String tip = "dialog: The service will be expired in ";
			// Each round deletes channel.xml first, so its later disappearance shows a fresh
			// download was decrypted. Six days is expected to give the expiry tip with the
			// member's message and MAC, while forty gives none.
			for (String days : new String[] {"6", "40"}) {
				Files.deleteIfExists(Paths.get(Fixtures.DATA, "channel.xml"));
				Appstart a = refused();
				behindCheck(days);
				App.userInfo.setMessage("call 555");
				// The server answers by the last segment, so the /ch/ prefix still reaches
				// chan1.xml.
				AppConfig.channelUrl = own.url("/ch/chan1.xml");
				new ConnectionListener(a).onResult(true, null);
				assertTrue(Host.screen.toString(), Host.runUntil(() -> last() instanceof LoolTVActivity, 30000));
				// the saved list was fetched, and the player took it in (it deletes channel.xml once decrypted)
				assertTrue(Host.runUntil(() -> !Files.exists(Paths.get(Fixtures.DATA, "channel.xml")), 5000));
				// The start screen finishes once the player opens, and confirming the tip leaves
				// the player open.
				assertTrue(a.isFinishing());
				assertEquals(days.equals("6"), shown(tip));
				if (days.equals("6")) {
					assertTrue(Host.screen.contains(tip + "6 days,for renewal call 555.MAC:" + mac));
					ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				assertFalse(last().isFinishing());
			}
			// Exactly one channel download per round.
			assertEquals(2, own.requests.size());
		}
	}

	@Test
	public void userStatusRules() throws Exception {
		Appstart a = open("127.0.0.1");
		MemberInfo info = new MemberInfo();
		App.userInfo = info;
		info.setStatus("0");
		info.setExpire("30");
		// Rules in order: status 0 is refused whatever the days. Expire 0 means finished and -1
		// means expired. 15 is accepted with expireInfo null. 1 is accepted with the tip in
		// expireInfo, so the tip appears somewhere below 15 days.
		assertFalse(Appstart.checkUserStatus(a));
		assertTrue(latestDialog().startsWith("STB status unnormal,PLS contact your dealer.\r\nYour STB MAC is: "));
		info.setStatus("1");
		info.setExpire("0");
		assertFalse(Appstart.checkUserStatus(a));
		assertTrue(latestDialog().startsWith("Your service time is finished,PLS contact your dealer for renew."));
		info.setExpire("-1");
		assertFalse(Appstart.checkUserStatus(a));
		assertTrue(latestDialog().startsWith("The service is expired.\r\nYour STB MAC is: "));
		info.setExpire("15");
		assertTrue(Appstart.checkUserStatus(a));
		assertNull(a.expireInfo);
		info.setExpire("1");
		info.setMessage("call 555");
		assertTrue(Appstart.checkUserStatus(a));
		assertTrue(a.expireInfo, a.expireInfo.startsWith("The service will be expired in 1 days,for renewal call 555.MAC:"));
	}

	static String latestDialog() {
		return Host.dialogText(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusalOkAndFailedChannelDownloadClose() throws Exception {
		Appstart a = open("127.0.0.1");
		assertTrue(Host.screen.toString(), Host.runUntil(() -> shown(REFUSAL), 30000));
		// OK on the refusal finishes the start screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.step();
		assertTrue(a.isFinishing());

		Appstart b = open("127.0.0.1");
		// A channel URL that 404s on Host's CMS is expected to toast conn_error and finish the
		// screen.
		AppConfig.channelUrl = "http://127.0.0.1:" + Host.cms.getPort() + "/none.xml";
		Appstart.startChannelLoad(b);
		String connError = b.getString(R.string.conn_error);
		assertTrue(Host.screen.toString(), Host.runUntil(() -> Host.toasts().contains(connError), 20000));
		assertTrue(b.isFinishing());
	}

	@Test
	public void connectionTimeoutMovesThroughServersThenAsksForDomain() throws Exception {
		Appstart a = open("127.0.0.1");
		assertTrue(Host.runUntil(() -> shown(REFUSAL), 30000));
		ConnectionListener listener = new ConnectionListener(a);
		AppConfig.serverIp = "203.0.113.10";
		for (String next : new String[] {AppConfig.backupHost, AppConfig.cmsHost, AppConfig.backupIp, "127.0.0.1"}) {
			listener.onResult(false, "Connection timeout.");
			assertEquals(next, AppConfig.serverIp);
			assertTrue(a.handler.hasMessages(31));
			a.handler.removeMessages(31); // the retry is not run: it would connect there
		}
		String ask = "Please input domain for login";
		listener.onResult(false, "Connection timeout.");
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogText(empty).startsWith(ask));
		// With the saved domain removed, a timeout at backupIp asks for a domain instead of moving
		// on and queues no retry.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().remove("domain").commit();
		AppConfig.serverIp = AppConfig.backupIp;
		listener.onResult(false, "Connection timeout.");
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogText(typed).startsWith(ask));
		assertFalse(a.handler.hasMessages(31));

		// OK with an empty field closes the dialog, queues no retry and keeps the screen open.
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(empty.isShowing() || a.handler.hasMessages(31) || a.isFinishing());

		((EditText) shadowOf(typed).getView()).setText("127.0.0.1");
		typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(typed.isShowing());
		assertEquals("127.0.0.1", AppConfig.serverIp);
		assertTrue(a.handler.hasMessages(31));
		Object check = a.checkTask;
		Host.step();
		assertNotSame(check, a.checkTask); // message 31: startLoading checks again

		// Cancel on the domain dialog finishes the screen.
		listener.onResult(false, "Connection timeout.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void codeButtonRefusesAndCloses() throws Exception {
		// With no key and an empty code, or with a key and a wrong code, the login button toasts
		// the verification error and finishes.
		for (String validity : new String[] {null, EPGKEY}) {
			Appstart a = open("127.0.0.1");
			App.validityInfo = validity;
			((EditText) a.findViewById(R.id.sn_edit)).setText(validity == null ? "" : "wrongcode");
			a.findViewById(R.id.hz_login_btn).performClick();
			assertEquals(a.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void adSavedAtStartIsNextStartsBackground() throws Exception {
		// The cached copy is deleted first, so the length check proves a new write.
		File cached = new File(Fixtures.DATA + "/xxjpg/Cache/ad1.png");
		cached.delete();
		// A 3×2 PNG is served from loopback. After message 3 it is saved to the cache and its URL
		// stored under adPathKey. The next start is expected to use the cached image as its
		// background, which the width of 3 confirms.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		try (Loopback own = new Loopback()) {
			own.answers.put("ad1.png", png.toByteArray());
			Appstart a = refused();
			App.imageAdPath = own.url("/img/ad1.png"); // as StbConfigTask reads it from STB_AD
			a.handler.sendEmptyMessage(3);
			assertTrue(Host.screen.toString(), Host.runUntil(() -> cached.length() == png.size(), 30000));
			assertEquals(App.imageAdPath, AppConfig.getPreference(RuntimeEnvironment.getApplication(), App.adPathKey));
			Appstart next = open("127.0.0.1");
			Drawable background = next.findViewById(R.id.appstart_layout).getBackground();
			assertEquals(3, ((BitmapDrawable) background).getBitmap().getWidth());
		}
	}

	@Test
	public void backStopsUpdateLoopsAndCloses() throws Exception {
		Appstart a = open("127.0.0.1");
		// Back sets stopUpdates, finishes the screen and kills the process. tidy clears
		// stopUpdates again for later tests.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppConfig.stopUpdates);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void newerVersionDownloadsAndHandsApkToInstaller() throws Exception {
		// checkUpdate against the newer version sets app.enabled. A successful connection then
		// downloads the APK behind a progress dialog and hands the file to a VIEW intent instead
		// of opening the player. The saved file's bytes must equal the served body.
		try (Loopback own = new Loopback()) {
			own.put("update", "version=1.1\nfilepath=" + own.url("/up/new.apk") + "\n");
			own.put("new.apk", "APK-BYTES");
			Appstart a = refused();
			behindCheck("30");
			App app = (App) RuntimeEnvironment.getApplication();
			app.enabled = UpgradeManager.getInstance(a).checkUpdate(own.url("/update"));
			assertTrue(app.enabled);
			new ConnectionListener(a).onResult(true, null);
			String install = "intent: android.intent.action.VIEW file:";
			assertTrue(Host.screen.toString(), Host.runUntil(() -> shown(install), 30000));
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			String apk = Host.screen.stream().filter(l -> l.startsWith(install)).findFirst().get().substring(install.length());
			assertTrue(apk, apk.endsWith("/new.apk"));
			assertEquals("APK-BYTES", new String(Files.readAllBytes(Paths.get(apk))));
			assertFalse(shown("activity: LoolTVActivity"));
		}
	}
}

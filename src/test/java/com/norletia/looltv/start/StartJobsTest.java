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
	static final String EPGKEY = "epgkey1";

	/** The CMS answers of a box that is authorized: user status 1 with the given days, app version on the server. */
	static Loopback cms(String expire, String version) throws Exception {
		Loopback s = new Loopback();
		String u = s.url("");
		s.put("geinfo.do", "<root result=\"1\" dencrypt=\"" + Fixtures.encrypt("secret", "") + "\" timestamp=\"11\" nonce=\"22\"/>");
		s.put("getconfig.do", "UserInfo = " + u + "/user\nUpdateSoft = " + u + "/update\nMessager = " + u + "/msg\n"
				+ "LiveEpg = " + u + "/epg?type=live\nLiveEn = " + u + "/ch/\nSTB_AD = " + u + "/ad\nAD_SERVER = " + u + "\n");
		s.put("user", Fixtures.encrypt("<results><result><memberid>7</memberid><status>1</status><epgkey>"
				+ Fixtures.encrypt(EPGKEY, "") + "</epgkey><expire>" + expire + "</expire></result></results>", ""));
		s.put("update", "version=" + version + "\nfilepath=" + u + "/up/new.apk\n");
		s.put("msg", "<messager><messName>Hello</messName></messager>");
		s.put("epg", "<url>" + u + "/epgfile</url>");
		s.put("epgfile", Fixtures.encrypt("<url>chan1</url>", EPGKEY));
		s.put("chan1.xml", Fixtures.encrypt(Fixtures.CHANNELS, EPGKEY));
		s.put("new.apk", "APK-BYTES");
		s.put("ad", "<root><resources>/img/ad1.png</resources></root>");
		return s;
	}

	/** Opens the start screen with the saved domain set to the given server, as in a fresh process. */
	static Appstart open(String domain) throws Exception {
		Host.prepare();
		App.userInfo = null;
		Field upgrade = UpgradeManager.class.getDeclaredField("instance"); // the process's singleton
		upgrade.setAccessible(true);
		upgrade.set(null, null);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("domain", domain).commit();
		return (Appstart) Host.open(new Intent(RuntimeEnvironment.getApplication(), Appstart.class));
	}

	static boolean shown(String start) {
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
	}

	@Test
	public void authorizedStartLoadsChannelsAndOpensPlayerWithExpireTip() throws Exception {
		try (Loopback cms = cms("10", "1.0")) {
			Files.deleteIfExists(Paths.get(Fixtures.DATA, "channel.xml"));
			open(cms.host());
			assertTrue(Host.screen.toString(), Host.runUntil(() -> last() instanceof LoolTVActivity, 30000));
			String tip = last().getIntent().getStringExtra("expire");
			assertTrue(tip, tip.startsWith("The service will be expired in 10 days,for renewal please contact your dealer.MAC:"));
			assertEquals(EPGKEY, App.validityInfo);
			assertEquals(cms.url("/ch/chan1.xml"), AppConfig.channelUrl);
			// the saved list was fetched, and the player took it in (it deletes channel.xml once decrypted)
			assertTrue(cms.requests.toString(), cms.requests.contains("/ch/chan1.xml"));
			assertTrue(Host.runUntil(() -> !Files.exists(Paths.get(Fixtures.DATA, "channel.xml")), 5000));
			assertEquals("[]", Host.toasts().toString());
			assertEquals(cms.host(), RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("domain", null));
			assertTrue(Host.activities.get(0).isFinishing());
			assertFalse(last().isFinishing());
		}
	}

	@Test
	public void userStatusRules() throws Exception {
		Appstart a = open("127.0.0.1");
		MemberInfo info = new MemberInfo();
		App.userInfo = info;
		info.setStatus("0");
		info.setExpire("30");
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.step();
		assertTrue(a.isFinishing());

		Appstart b = open("127.0.0.1");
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
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().remove("domain").commit();
		AppConfig.serverIp = AppConfig.backupIp;
		listener.onResult(false, "Connection timeout.");
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogText(typed).startsWith(ask));
		assertFalse(a.handler.hasMessages(31));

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

		listener.onResult(false, "Connection timeout.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void codeButtonRefusesAndCloses() throws Exception {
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
		File cached = new File(Fixtures.DATA + "/xxjpg/Cache/ad1.png");
		cached.delete();
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		try (Loopback cms = cms("0", "1.0")) {
			cms.answers.put("ad1.png", png.toByteArray());
			open(cms.host());
			assertTrue(Host.screen.toString(), Host.runUntil(() -> cached.length() == png.size(), 30000));
			assertEquals(cms.url("/img/ad1.png"), AppConfig.getPreference(RuntimeEnvironment.getApplication(), App.adPathKey));
			Appstart next = open(cms.host());
			Drawable background = next.findViewById(R.id.appstart_layout).getBackground();
			assertEquals(3, ((BitmapDrawable) background).getBitmap().getWidth());
		}
	}

	@Test
	public void backStopsUpdateLoopsAndCloses() throws Exception {
		Appstart a = open("127.0.0.1");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppConfig.stopUpdates);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void newerVersionDownloadsAndHandsApkToInstaller() throws Exception {
		try (Loopback cms = cms("30", "1.1")) {
			open(cms.host());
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

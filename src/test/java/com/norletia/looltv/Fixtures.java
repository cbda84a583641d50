package com.norletia.looltv;

import android.content.Intent;
import android.view.KeyEvent;

import com.norletia.looltv.p2p.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** Test data behind the licence check: the channel list as the server sends it, and the player. */
public final class Fixtures {
	public static final String DATA = "/data/data/com.norletia.looltv";

	/** Three-channel News group (the second with two links) and a one-channel Sports group. */
	public static final String CHANNELS = "<response method=\"x\"><liveType name=\"News\">"
			+ "<channel name=\"N1\" logo=\"http://h/n1.png\"><addressInfo url=\"http://s/n1\" mode=\"sw\"/></channel>"
			+ "<channel name=\"N2\"><addressInfo url=\"http://s/n2a\" mode=\"hw\"/><addressInfo url=\"http://s/n2b\"/></channel>"
			+ "<channel name=\"N3\"><addressInfo url=\"http://s/n3\"/></channel></liveType>"
			+ "<liveType name=\"Sports\"><channel name=\"S1\"><addressInfo url=\"http://s/s1\"/></channel></liveType></response>";

	/** TripleDes' inverse: DESede/ECB under the key padded with "0", as hex. */
	public static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(StringUtils.rightPad(key, 24, "0").getBytes())));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Puts channel.xml in place, encrypted under App.validityInfo. */
	public static void writeChannels(String xml) throws Exception {
		if (App.validityInfo == null) {
			App.validityInfo = "epgkey";
		}
		write(DATA + "/channel.xml", encrypt(xml, App.validityInfo));
	}

	public static void write(String path, String text) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes());
		}
	}

	/** A fresh start of the player on the given list, as Appstart opens it; the surface is created. */
	public static LoolTVActivity openPlayer(String xml) throws Exception {
		Host.prepare();
		writeChannels(xml);
		LoolTVActivity activity = (LoolTVActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoolTVActivity.class));
		Host.step();
		return activity;
	}

	/** A key held down: five key-downs (the remote's repeats), then the key-up; gives the latest toast. */
	public static String hold(LoolTVActivity activity, int code) {
		for (int i = 0; i < 5; i++) {
			activity.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, i));
		}
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.step();
		return Host.toastText(ShadowToast.getLatestToast());
	}

	private Fixtures() {
	}
}

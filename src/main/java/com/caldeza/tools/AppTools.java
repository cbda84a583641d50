/*
 * Static helpers for an Android TV app: custom toasts, reading a URL's text (optionally
 * TripleDes-decrypted), lazily cached keys, MD5 hex digests, file deletion by name match, and
 * network and storage checks. The three key getters share one pattern: the first call takes a
 * string from an AES native method, Base64-decodes it and stores the result in a static field, and
 * later calls return that field. URL text is built by joining the lines from the stream with no
 * separators. The public flags at the end are read by LoolTVActivity, for the MAC fallback and for
 * the proxy.
 */
package com.caldeza.tools;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class AppTools {
	static String TAG = "Tools";

	public static void noOp() {
	}

	/**
	 * Builds a TextView with large padded text on a dark background and shows it as the toast's
	 * custom view, with a long duration.
	 */
	public static void showShortToast(Context ctx, String msg) {
		TextView tv = new TextView(ctx);
		tv.setText(msg);
		tv.setPadding(15, 5, 15, 5);
		tv.setTextSize(30.0f);
		tv.setBackgroundColor(Color.parseColor("#333333"));
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(tv);
		toast.show();
	}

	public static void showLongToast(Context ctx, String msg) {
		TextView tv = new TextView(ctx);
		tv.setText(msg);
		tv.setPadding(15, 5, 15, 5);
		tv.setTextSize(30.0f);
		tv.setBackgroundColor(Color.parseColor("#333333"));
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(tv);
		toast.show();
	}

	/**
	 * Concatenates every line of the response without separators, keeping the first line even if
	 * it is empty and skipping later empty lines, then decrypts the result with key. For example,
	 * lines "ab", "", "cd" become "abcd" before decryption. An empty response leaves server null,
	 * so null is returned.
	 */
	public static String fetchAndDecrypt(String url, String key) {
		InputStream is = null;
		BufferedReader in = null;
		String line, server = null;
		try {
			URL m3u = new URL(url);
			is = m3u.openStream();
			in = new BufferedReader(new InputStreamReader(is));
			line = in.readLine();
			server = line;
			while (line != null) {
				line = in.readLine();
				if (line != null && !line.equals("")) {
					server += line;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// a failed read returns what was read so far, not decrypted
			return server;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// Decryption is skipped when nothing was read; if it throws, the undecrypted text is
		// returned instead.
		if (server != null) {
			try {
				server = TripleDes.decrypt(server, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return server;
	}

	private static List channelEntries = new ArrayList();
	private static List urlEntries = new ArrayList();
	private static List fileEntries = new ArrayList();
	private static List pathEntries = new ArrayList();

	private static String aesKeyCache = null;
	private static String recheckKeyCache = null;
	private static String iptvKeyCache = null;

	/**
	 * After the first call the native method is not called again, because new String never yields
	 * null and the cache field is never reset.
	 */
	public static String getAesKey() {
		if (aesKeyCache == null) {
			String tmp = AES.nativeGetkey();
			aesKeyCache = new String(Base64.decode(tmp));
		}
		return aesKeyCache;
	}

	public static String getIptvKey() {
		if (iptvKeyCache == null) {
			String tmp = AES.nativeGetIptvKey();
			iptvKeyCache = new String(Base64.decode(tmp));
		}
		return iptvKeyCache;
	}

	public static String getRecheckKey() {
		if (recheckKeyCache == null) {
			String tmp = AES.nativeGetRecheckvalidityKey();
			recheckKeyCache = new String(Base64.decode(tmp));
		}
		return recheckKeyCache;
	}

	/**
	 * Returns the MD5 of content's bytes in the platform default charset as 32 lowercase hex
	 * characters, or null only if no MD5 provider exists.
	 */
	public static String md5Hex(String content) {
		String sign = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(content.getBytes());
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer("");
			for (int i = 0; i < byteArray.length; i++) {
				int num = byteArray[i];
				// Java bytes are signed, so adding 256 maps, for example, -1 to 255, which is
				// written as "ff".
				if (num < 0) {
					num += 256;
				}
				// Pads single-digit values so that each byte gives two characters, for example 10
				// becomes "0a".
				if (num < 16) {
					md5StrBuff.append("0");
				}
				md5StrBuff.append(Integer.toHexString(num));
			}
			return md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Checks only the direct children, not recursively; listFiles returns null when pathFile is
	 * not a readable directory.
	 */
	private static void deleteFilesContaining(File pathFile, String string) {
		File[] lists = pathFile.listFiles();
		if (lists != null) {
			for (int i = 0; i < lists.length; i++) {
				File f = lists[i];
				if (f.getName().indexOf(string) != -1) {
					f.delete();
				}
			}
		}
	}

	public static void deleteMatchingFiles(String path, String string) {
		File downPathFile = new File(path);
		if (downPathFile.exists()) {
			deleteFilesContaining(downPathFile, string);
		}
	}

	/**
	 * Reads the text the same way fetchAndDecrypt does, but never decrypts it; on an exception it
	 * returns whatever was joined so far, or null.
	 */
	public static String readUrlText(String url) {
		InputStream is = null;
		BufferedReader in = null;
		String line, server = null;
		try {
			URL m3u = new URL(url);
			is = m3u.openStream();
			in = new BufferedReader(new InputStreamReader(is));
			line = in.readLine();
			server = line;
			while (line != null) {
				line = in.readLine();
				if (line != null && !line.equals("")) {
					server += line;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return server;
	}

	/**
	 * True only when a ConnectivityManager exists, an active network is reported, and that network
	 * is connected.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cmgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cmgr == null) {
			return false;
		} else {
			NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			}
			return netInfo.isConnected();
		}
	}

	/**
	 * Prefers the literal /sdcard directory, then the mounted external storage directory; returns
	 * "" when neither is available.
	 */
	public static String getSdCardPath() {
		String sdCardPath = "";
		File sdDir = new File("/sdcard");

		if (sdDir.isDirectory() && sdDir.exists()) {
			sdCardPath = "/sdcard";
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory();
			sdCardPath = sdDir.toString();
		}

		return sdCardPath;
	}

	public static boolean hasFreeSpace(String path) {
		StatFs fs = new StatFs(path);
		long blockSize = fs.getBlockSize();
		long blocks = fs.getAvailableBlocks();
		// Integer division truncates to whole megabytes, so 1.9 MB of free space gives 1 and
		// returns false, while 2 MB returns true.
		long mb = blocks * blockSize / 1024L / 1024L;
		if (mb > 1) {
			return true;
		}
		return false;
	}

	/**
	 * useMacFallback decides whether the expiry dialog may use the STB MAC; proxyEnabled gates
	 * creating the proxy in onCreate and stopping it on exit.
	 */
	public static boolean useFallbackDomain = true;
	public static boolean useMacFallback = true;
	public static boolean proxyEnabled = false;
}

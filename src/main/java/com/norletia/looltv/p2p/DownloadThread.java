/*
 * Downloads the upgrade APK on a background thread with Apache HttpClient. It writes the body to
 * filesDirPath/apkName from UpgradeManager, updating the progress dialog after every read of up to
 * 8 KB. It then makes the file world-readable and calls installApk. Afterwards the dialog shows a
 * prepare message for 2 s and is cancelled.
 */
package com.norletia.looltv.p2p;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {

	final UpgradeManager owner;
	private final String url;
	private final ProgressDialog progressDialog;

	DownloadThread(UpgradeManager owner, String url, ProgressDialog progressDialog) {
		this.owner = owner;
		this.url = url;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		try {
			float progress;
			int LEN = 1024 * 8; // 8KB
			int totalLen = 0;
			// Must match the path launchInstaller builds. Both rely on checkUpdate having set
			// filesDirPath and apkName.
			String path = new StringBuilder(String.valueOf(owner.filesDirPath)).append("/")
					.append(owner.apkName).toString();

			Log.d("UpgradeManager", "HttpGet");
			// 创建GET请求
			HttpGet req = new HttpGet(url);
			try {

				// 执行GET请求
				HttpResponse httpResponse = new DefaultHttpClient().execute(req);

				long fileSize = httpResponse.getEntity().getContentLength();

				Log.d("UpgradeManager", "fileSize = " + fileSize);
				Log.d("UpgradeManager", "downloadPath = " + path);
				Log.d("UpgradeManager", "httpResponse.getStatusLine().getStatusCode() = "
						+ httpResponse.getStatusLine().getStatusCode());

				// 判断请求是否成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// 接收数据
					InputStream is = httpResponse.getEntity().getContent();
					// Reached only on status 200. Any other status writes and installs nothing,
					// yet still reaches the dialog teardown below.
					FileOutputStream fos = new FileOutputStream(path);
					byte[] buf = new byte[LEN];
					int len;
					try {
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
							totalLen += len;
							// Percentage of the declared length. Example: fileSize 80000 and
							// totalLen 40000 give 50.0, shown as 50.
							progress = ((float) totalLen / (float) fileSize) * 100;
							// a response without a length (-1) gives no progress
							if (fileSize > 0)
								progressDialog.setProgress((int) progress);
						}
					} finally {
						fos.close();
						is.close();
					}
					// 更改文件权限,允许安装程序读取
					new File(path).setReadable(true, false);
					// The files directory is private to the app. Readable-by-all lets the package
					// installer open the file. installApk runs on this thread before the dialog is
					// torn down.
					owner.installApk(path);
				}

			} catch (Exception e1) {
				// Request, write and install failures are only logged; the dialog teardown below
				// still runs.
				e1.printStackTrace();
			}
			progressDialog.setMessage("prepare install...");
			// Keeps the prepare message visible for 2 s before the dialog is cancelled.
			Thread.sleep(2000L);
			progressDialog.cancel();
			return;

		} catch (Exception e2) {
			e2.printStackTrace();
			progressDialog.cancel();
		}
	}
}

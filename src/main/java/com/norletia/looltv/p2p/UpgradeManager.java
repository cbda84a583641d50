/*
 * Checks for and installs app upgrades. checkUpdate compares the server's version entry with the
 * installed versionName. When the server's is newer, it stores the APK URL, the file name and the
 * app files directory. startDownload must come after it: it shows a progress dialog and hands
 * those fields to DownloadThread, which saves the file and calls installApk. A second path checks
 * a DownloadManager entry whose id is kept in preferences. There UpgradeReceiver calls
 * checkDownloadStatus and, on success, launchInstaller opens the same filesDirPath/apkName file.
 */
package com.norletia.looltv.p2p;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.List;

import com.caldeza.tools.AppTools;

/**    版本更新
*/
public final class UpgradeManager {
	/**
	 * Preference key for the DownloadManager id; reads fall back to 0 when it is missing.
	 */
	private final String downloadIdKey="downloadId";
	/**
	 * Set together with apkName by checkUpdate; DownloadThread and launchInstaller join the two
	 * with "/".
	 */
	String filesDirPath=null;
	String apkName=null;
	private String downloadUrl=null;
	SharedPreferences prefs;
	Context context=null;
	private App app=null;
	private static UpgradeManager instance=null;
	DownloadManager downloadManager=null;
	private BroadcastReceiver receiver=new UpgradeReceiver(this);

	/**
	 * The application context must be an App, or the cast throws ClassCastException.
	 */
	private UpgradeManager(Context mContext) {
		this.context = mContext;
		this.app = (App) mContext.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Only the first caller's Context is kept; later calls get the same instance bound to that
	 * context.
	 */
	public static UpgradeManager getInstance(Context mContext){
		if(instance==null){
			instance=new UpgradeManager(mContext);
		}
		return instance;
	}

	 void installApk(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent();
		// NEW_TASK lets the install screen start from a non-Activity context, as when
		// DownloadThread calls this.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	boolean checkDownloadStatus() {
		boolean result=false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(downloadIdKey, 0l));
		Cursor c = downloadManager.query(query);
		// An unknown id gives an empty cursor and leaves the result false.
		if(c.moveToFirst()){
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_FAILED:
					result=false;
					AppTools.showShortToast(context,"Download failed\ufffd\ufffdRe-download");
					downloadManager.remove(prefs.getLong(downloadIdKey,0l));
					// clear() removes every entry in the default preferences, not only the
					// download id.
					prefs.edit().clear().commit();
					Log.v("down", "download failed");
					break;
				// PAUSED and PENDING have no break and fall through to RUNNING's break. All three
				// return false and only log.
				case DownloadManager.STATUS_PAUSED:
					result=false;
					Log.v("down", "STATUS_PAUSED");
				case DownloadManager.STATUS_PENDING:
					result=false;
					Log.v("down", "STATUS_PENDING");
				case DownloadManager.STATUS_RUNNING:
					result=false;
					Log.v("down", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					result=true;
					AppTools.showShortToast(context, "Downlaod success");
					Log.v("down", "download finish");
					break;
			}
		}
		c.close();
		return result;
	}

	void launchInstaller() {
		Uri mUri;
		Intent mIntent;
		StringBuffer sb = new StringBuffer();
		sb.append(filesDirPath);//本机内部存储的files目录
		sb.append("/").append(apkName);
		Log.i("UpgradeManager", "full path :" + sb.toString());
		mIntent = new Intent();
		mIntent.setAction("android.intent.action.VIEW");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points at the same file DownloadThread writes, so filesDirPath and apkName must already
		// be set.
		mUri = Uri.parse("file://" + sb.toString());
		mIntent.setDataAndType(mUri, "application/vnd.android.package-archive");//设置intent的数据类型
		context.startActivity(mIntent);
	}

	
	/**
	 * 获取软件版本号
	 */
	public final String getVersionName() {
		// Stays "" when the package is not found.
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.norletia.looltv", 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpgradeManager", e.getMessage());
		}
		return version;
	}
	
	
	/**
	 * 判断版本升级
	 */
	public final boolean checkUpdate(String str) {
		boolean result = false;
		// Entries come from StbConfigTask.fetchConfigList with "=" as separator. A null or empty
		// list means no update.
		List<ServiceEndpoint> list = StbConfigTask.fetchConfigList(str, "=");
		if (list == null || list.size() == 0) {
			return result;
		}
		boolean isUpdate = false;
		for (int i = 0; i < list.size(); i++) {
			if ("version".equals(list.get(i).name)) {
				String vServer = list.get(i).source;
				String vApp = getVersionName();
				if (vServer != null && vApp != null) {
					// Dotted versions compare part by part, so 1.0.1 is newer than 1.0
					String[] pServer = vServer.trim().split("\\.");
					String[] pApp = vApp.trim().split("\\.");
					for (int k = 0; k < Math.max(pServer.length, pApp.length); k++) {
						// Missing parts count as 0, so "1.0" equals "1.0.0". Example: server "1.2"
						// against app "1.10" compares 2 with 10 and finds no update.
						int nServer = k < pServer.length ? Integer.parseInt(pServer[k]) : 0;
						int nApp = k < pApp.length ? Integer.parseInt(pApp[k]) : 0;
						if (nServer != nApp) {
							// The first differing part decides; equal versions leave isUpdate
							// false.
							isUpdate = nServer > nApp;
							break;
						}
					}
				}
				// Only the first version entry is considered.
				break;
			}
		}
		
		if (isUpdate) {
			// A newer version without a filepath entry still returns false and sets nothing.
			for (int i = 0; i < list.size(); i++) {
				if ("filepath".equals(list.get(i).name)) {
					String filepath = list.get(i).source;
					this.downloadUrl = filepath;
					// Takes the text after the last '/', for example "a/b/app.apk" gives
					// "app.apk".
					this.apkName = filepath.substring(filepath.lastIndexOf('/') + 1, filepath.length());
					this.filesDirPath = app.getFilesDir().getAbsolutePath();
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	
	/**
	 * 下载并安装程序
	 */
	public final void startDownload() {

		String strTmpDownLoadUrl = downloadUrl;
		Log.d("UpgradeManager", "installApp downloadUrl = " + strTmpDownLoadUrl);

		// With no context, no dialog is shown and no download starts.
		if (this.context == null) {
			Log.d("UpgradeManager", "mContext = null");
			return;
		} else {
			Log.d("UpgradeManager", "xh_pDialog start");
		}

		final ProgressDialog pDialog = new ProgressDialog(this.context);
		Log.d("UpgradeManager", "xh_pDialog start 1");
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Log.d("UpgradeManager", "xh_pDialog start 2");
		pDialog.setMessage("New version,downloading");
		Log.d("UpgradeManager", "xh_pDialog start 3");
		pDialog.setProgress(100);
		Log.d("UpgradeManager", "xh_pDialog start 4");
		pDialog.setCancelable(true);
		Log.d("UpgradeManager", "xh_pDialog start 5");
		pDialog.show();
		Log.d("UpgradeManager", "xh_pDialog.show");
		// Relies on checkUpdate having returned true; otherwise downloadUrl, apkName and
		// filesDirPath are still null.
		DownloadThread t=new DownloadThread(this,strTmpDownLoadUrl,pDialog);
		t.start();
	}

}

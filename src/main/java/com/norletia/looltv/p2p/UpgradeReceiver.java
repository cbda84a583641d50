/*
 * Handles a download-complete broadcast. It asks UpgradeManager for the status of the download
 * whose id is stored in preferences, and launches the installer when that download succeeded.
 */
package com.norletia.looltv.p2p;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class UpgradeReceiver  extends BroadcastReceiver {
	final UpgradeManager owner;

	UpgradeReceiver(UpgradeManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// get complete download id
		long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

		// The broadcast's id is only logged; checkDownloadStatus uses the id from preferences
		// instead.
		Log.i("UpgradeManager", "receiver id :" + completeDownloadId);
		if (owner.checkDownloadStatus()) {
			owner.launchInstaller();
		}
	}
}

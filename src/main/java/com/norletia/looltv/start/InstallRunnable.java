/*
 * Installs the file that DownloadThread wrote at AppConfig.otaApkPath, using the update manager's
 * context; UpdateManager.install posts this to run.
 */
package com.norletia.looltv.start;

import java.io.File;

import com.norletia.looltv.AppConfig;

final class InstallRunnable implements Runnable {
   InstallRunnable(UpdateManager manager) {
      this.manager = manager;
   }

   final UpdateManager manager;

   public final void run() {
      File apkfile = new File(AppConfig.otaApkPath);
      AppConfig.installApk(manager.context, apkfile);
   }
}

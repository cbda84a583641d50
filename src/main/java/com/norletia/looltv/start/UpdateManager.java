/*
 * Ties the update download to the install step. download runs a DownloadThread that reports to
 * updateHandler, and install posts the install step to handler. Both handlers bind to the Looper
 * of the thread that constructs the manager.
 */
package com.norletia.looltv.start;

import android.content.Context;
import android.os.Handler;

public final class UpdateManager {
   private Handler handler = new Handler();
   Handler updateHandler = new UpdateHandler(this);
   Context context;
   boolean dialogDisabled;

   public UpdateManager(Context context) {
      this.context = context;
      this.dialogDisabled = false;
   }

   public final void disableDialog() {
      dialogDisabled = true;
   }

   public final void download(String url) {
      Thread download = new DownloadThread(this, url);
      download.start();
   }

   final void install() {
      handler.post(new InstallRunnable(this));
   }
}

/*
 * Install-button handler for the download-finished dialog: a click asks the update manager to
 * install the downloaded file.
 */
package com.norletia.looltv.start;

import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {
   final UpdateManager manager;

   InstallClickListener(UpdateManager manager) {
      this.manager = manager;
   }

   public final void onClick(DialogInterface dialog, int which) {
      manager.install();
   }
}

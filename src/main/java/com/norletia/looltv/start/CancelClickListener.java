/*
 * Negative-button handler for the download-finished dialog: a click only dismisses the dialog, so
 * nothing gets installed.
 */
package com.norletia.looltv.start;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   final UpdateManager manager;

   CancelClickListener(UpdateManager manager) {
      this.manager = manager;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}

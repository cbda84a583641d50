/*
 * Receives the download result from DownloadThread. For the success code 15 it shows a dialog
 * offering to install or cancel. Other codes, including the failure code 14, are ignored, and
 * nothing is shown once the manager's dialog has been disabled.
 */
package com.norletia.looltv.start;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.norletia.looltv.R;

final class UpdateHandler extends Handler {
   final UpdateManager manager;

   UpdateHandler(UpdateManager manager) {
      this.manager = manager;
   }

   @Override
   public final void handleMessage(Message msg) {
      switch (msg.what) {
         case 15:
            if (!manager.dialogDisabled) {
               AlertDialog.Builder mBuilder = new AlertDialog.Builder(manager.context);
               mBuilder.setTitle(manager.context.getString(R.string.install));
               mBuilder.setMessage(manager.context.getString(R.string.Download_succeed));
               // The dialog is not cancelable, so Back cannot dismiss it and the user must pick
               // one of the two buttons.
               mBuilder.setCancelable(false);
               mBuilder.setPositiveButton(manager.context.getString(R.string.install), new InstallClickListener(this.manager));
               mBuilder.setNegativeButton(manager.context.getString(R.string.cancel_btn), new CancelClickListener(this.manager));

               AlertDialog mAlertDialog = mBuilder.create();
               mAlertDialog.show();
            }

            break;
      }
   }
}

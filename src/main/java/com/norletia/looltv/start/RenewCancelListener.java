/*
 * Handles CANCEL in the renewal dialog. After closing the dialog, type 1 (startup) finishes the
 * Activity given as context, ending startup. Type 2 sends message 15 to OptionMenuPopup's handler,
 * the same message sent after a successful type 2 purchase.
 */
package com.norletia.looltv.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.norletia.looltv.widget.OptionMenuPopup;

final class RenewCancelListener implements View.OnClickListener {
    final Appstart activity;

    private final AlertDialog dialog;

    private final Context context;

    private final int       renewType;

    RenewCancelListener(Appstart activity, AlertDialog dialog, int type, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        renewType = type;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();

        if(renewType ==1) {
            ((Activity)context).finish();
        }else {
            OptionMenuPopup.handler.sendMessage(OptionMenuPopup.handler.obtainMessage(15));
        }
    }
}

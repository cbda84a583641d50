/*
 * Handles CANCEL in the domain dialog. It closes the dialog, finishes the Activity given as
 * context and clears dialogShowing; context must be an Activity or the cast fails.
 */
package com.norletia.looltv.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

final class DomainCancelListener implements View.OnClickListener {
    final Appstart activity;

    private final AlertDialog dialog;

    private final Context context;

    DomainCancelListener(Appstart activity, AlertDialog dialog, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
        ((Activity)context).finish();
        activity.dialogShowing = false;
    }
}

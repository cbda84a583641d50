/*
 * Click handler that cancels the dialog and then finishes the owning activity, so leaving this
 * dialog also closes the screen.
 */
package com.norletia.looltv;

import android.app.AlertDialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final LoolTVActivity activity;
    private final AlertDialog dialog;

    CancelClickListener(LoolTVActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
        this.activity.finish();
    }
}

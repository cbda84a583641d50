/*
 * Dialog button listener that cancels the dialog and finishes the activity only when cancelable is
 * true; its constructor sets that to false.
 */
package com.norletia.looltv;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final LoolTVActivity activity;
    private final boolean cancelable;

    ExitDialogListener(LoolTVActivity activity) {
        this.activity = activity;
        cancelable = false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.cancelable) {
            dialog.cancel();
            this.activity.finish();
        }
    }
}

/*
 * OK handler for showMessage dialogs. The only constructor sets isFinish to true, so every click
 * cancels the dialog and finishes Appstart.
 */
package com.norletia.looltv.start;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final Appstart activity;

    private final boolean    isFinish;

    ExitDialogListener(Appstart activity) {
        this.activity = activity;
        isFinish = true;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (isFinish) {
            dialogInterface.cancel();
            activity.finish();
        }
    }
}

/*
 * OK handler for the no-network dialog in onCreate: it closes the dialog and finishes Appstart,
 * ending startup.
 */
package com.norletia.looltv.start;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final Appstart activity;

    DismissFinishListener(Appstart activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

/*
 * Click handler for the purchase dialog that runs BuyRunnable on a new thread with the card field
 * and dialog, which keeps the network work off the UI thread.
 */
package com.norletia.looltv;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class BuyClickListener implements View.OnClickListener {
    final LoolTVActivity activity;
    private final EditText input;
    private final AlertDialog dialog;

    BuyClickListener(LoolTVActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        (new Thread(new BuyRunnable(this, input, dialog))).start();
    }
}

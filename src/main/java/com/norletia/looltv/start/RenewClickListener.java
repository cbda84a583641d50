/*
 * Handles OK in the renewal dialog by starting a new thread that runs BuyProductTask with the
 * CardID field, MAC, context, dialog and type, keeping the network work off the main thread. The
 * dialog is not closed here; BuyResultHandler closes it only on success, so each click starts
 * another request.
 */
package com.norletia.looltv.start;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class RenewClickListener implements View.OnClickListener {
    final Appstart activity;

    private final EditText input;

    private final Context context;

    private final AlertDialog dialog;

    private final int       renewType;

    private final String mac;

    RenewClickListener(Appstart activity, EditText et, String stbMac, Context context12, AlertDialog alertDialog, int type) {
        this.activity = activity;
        input = et;
        mac = stbMac;
        context = context12;
        dialog = alertDialog;
        renewType = type;
    }

    @Override
    public final void onClick(View view) {
        new Thread(new BuyProductTask(this, input, mac, context, dialog, renewType)).start();
    }
}

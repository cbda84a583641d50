/*
 * Handles OK in the domain dialog. A non-empty entry becomes AppConfig.serverIp and posts message
 * 31 after 10 ms, so Appstart reruns startLoading against the new server. An empty entry only
 * closes the dialog. In both cases dialogShowing is cleared.
 */
package com.norletia.looltv.start;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norletia.looltv.AppConfig;

final class DomainInputListener implements View.OnClickListener {
    final Appstart activity;

    private final EditText input;

    private final AlertDialog dialog;

    DomainInputListener(Appstart activity, EditText et, AlertDialog alertDialog) {
        this.activity = activity;
        input = et;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        String value = input.getText().toString();
        if (!value.equals("")) {
            AppConfig.serverIp = value;
            activity.handler.sendEmptyMessageDelayed(activity.retryMessage, 10);
        }
        dialog.cancel();
        activity.dialogShowing = false;
    }
}

/*
 * Checks the lock password before playing a locked channel. The trimmed entry is compared with
 * "lock" in PrefsLockFile, which defaults to 000000 when nothing is stored. On a match the
 * listener updates the info panel, shows the name and link position, starts playback, records the
 * channel as last played and closes the dialog. On a mismatch it shows a toast and leaves the
 * dialog open.
 */
package com.norletia.looltv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.caldeza.tools.AppTools;

final class PasswordConfirmListener implements View.OnClickListener {
    final LoolTVActivity activity;
    private final EditText passwordField;
    private final PlayingChannel channel;
    private final AlertDialog dialog;

    PasswordConfirmListener(LoolTVActivity activity, EditText passwordField, PlayingChannel channel, AlertDialog dialog) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String enteredPassword = this.passwordField.getText().toString().trim();
        SharedPreferences prefs = this.activity.getSharedPreferences("PrefsLockFile", Context.MODE_PRIVATE);
        String storedPassword = prefs.getString("lock", "000000");
        if (enteredPassword != null && enteredPassword.equals(storedPassword)) {
            this.activity.infoPanel.setChannel(this.channel);
            // linkIndex is zero-based, so the first of three links shows as "name   1/3".
            this.activity.showChannelName(String.format("%s   %d/%d", this.channel.name, this.channel.linkIndex + 1, this.channel.linkCount));
            this.activity.playerView.setDecoderType(this.channel.sourceType);
            this.activity.playerView.setVideoUri(this.channel.url);
            this.activity.lastChannelName = this.channel.name;
            dialog.dismiss();
        } else {
            AppTools.showShortToast(activity, "The password is error!");
        }
    }
}

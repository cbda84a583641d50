/*
 * Receives the purchase reply. It shows "network err!" for a null result and the reply text
 * otherwise, and it closes the dialog only when the reply contains "consume success".
 */
package com.norletia.looltv;

import android.app.AlertDialog;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.start.ValidateCallback;

final class BuyResultCallback implements ValidateCallback {
    final BuyRunnable parent;
    private final AlertDialog dialog;

    BuyResultCallback(BuyRunnable parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onValidateResult(String result) {
        AppTools.noOp();
        if (result == null) {
            AppTools.showShortToast(parent.parent.activity, "network err!");
        } else {
            AppTools.showShortToast(parent.parent.activity, result);
        }

        // The null check stops indexOf from running after a failed request.
        if (result != null && result.indexOf("consume success") >= 0) {
            dialog.cancel();
        }

    }
}

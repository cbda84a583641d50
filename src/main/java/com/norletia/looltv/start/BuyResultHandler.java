/*
 * Shows the purchase reply as a toast, or a network error when the reply is null. A reply
 * containing "consume success" closes the renewal dialog, then either reruns Appstart.startLoading
 * for type 1 or sends message 15 to OptionMenuPopup's handler for type 2.
 */
package com.norletia.looltv.start;

import android.app.AlertDialog;
import android.content.Context;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.widget.OptionMenuPopup;

final class BuyResultHandler implements ValidateCallback {
    final BuyProductTask task;

    private final Context   context;

    private final AlertDialog dialog;

    private final int       renewType;

    BuyResultHandler(BuyProductTask productTask, Context context5, AlertDialog alertDialog, int type) {
        task = productTask;
        context = context5;
        dialog = alertDialog;
        renewType = type;
    }

    @Override
    public final void onValidateResult(String resultStr) {
        AppTools.noOp();

        if(resultStr==null) {
            AppTools.showShortToast(context, "network err!");
        }
        else
            AppTools.showShortToast(context, resultStr);

        // Any other reply leaves the dialog open so another CardID can be tried.
        if ( resultStr!=null && resultStr.indexOf("consume success")>=0 ) {
            if (dialog != null) {
                dialog.cancel();
            }
            if(renewType ==1)
                task.clickListener.activity.startLoading();
            else
                OptionMenuPopup.handler.sendMessage(OptionMenuPopup.handler.obtainMessage(15));
        }
    }
}

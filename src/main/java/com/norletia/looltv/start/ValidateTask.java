/*
 * Reads a text body from the URL given as the first argument on a background thread, pulls out a
 * msg value, and passes it to the callback on the UI thread.
 */
package com.norletia.looltv.start;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.p2p.UpgradeManager;

public final class ValidateTask extends AsyncTask {
   public ValidateTask(ValidateCallback param1) {
      this.callback = param1;
      this.peerConnection = null;
      this.handler = null;
   }

   ValidateCallback callback;
   UpgradeManager peerConnection;
   Handler handler;

   @Override
   protected final Object doInBackground(Object... args) {
      String mValidateResult = null;
      String full = ((String[]) args)[0];
      String validate = AppTools.readUrlText(full);
      AppTools.noOp();

      // A null or empty body leaves the result null. Otherwise the body is split into
      // comma-separated key:value pairs. For each pair whose key contains msg, the value with
      // closing braces removed becomes the result, so the last match wins; for example,
      // {code:1,msg:ok} yields ok.
      if (validate != null && !validate.equals("")) {
         String[] regx = validate.split(",");

         if (validate != null) {
            for (int i = 0; i < regx.length; i ++) {
               String temp = regx[i];
               temp = temp.split(":")[0];

               String msg = regx[i];
               msg = msg.split(":")[1];

               if (temp.indexOf("msg") != -1) {
                  msg = msg.replace("}", "");
                  mValidateResult = msg;
               }
            }
         }
      }

      return mValidateResult;
   }

   @Override
   protected final void onPostExecute(Object result) {
      String res = (String) result;
      Log.d("Async4validate", "onPostExecute :" + res);
      callback.onValidateResult(res);
   }
}

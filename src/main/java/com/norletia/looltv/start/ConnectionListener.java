/*
 * Reacts to the result of a connection attempt. On success, channel loading starts when
 * checkUserStatus passes and scheduleP2pCheck returns false. On a timeout, AppConfig.serverIp
 * moves one step along a fixed chain of hosts and message 31 is posted to the activity's handler
 * after 10 ms. Once the chain is used up, a saved domain is tried, or the user is asked for a
 * domain. Any other failure text is shown to the user.
 */
package com.norletia.looltv.start;

import android.content.SharedPreferences;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.AppConfig;
import com.norletia.looltv.p2p.ResultCallback;

final class ConnectionListener implements ResultCallback {
   ConnectionListener(Appstart activity) {
      this.activity = activity;
   }

   final Appstart activity;

   public final void onResult(boolean success, String message) {
      if (!success) {
         AppTools.noOp();

         // Only this exact text leads to the host fallback; any other failure goes to showMessage.
         if (message.equals("Connection timeout.")) {
            SharedPreferences preferences = this.activity.getSharedPreferences("user", 0);
            // The string "null" is the default and marks that no domain was saved.
            String ip = preferences.getString("domain", "null");

            AppTools.noOp();

            if (AppConfig.serverIp.equals("203.0.113.10")) {
               AppConfig.serverIp = AppConfig.backupHost;

               AppTools.noOp();
               this.activity.handler.sendEmptyMessageDelayed(31, 10);
            }
            else if (AppConfig.serverIp.equals(AppConfig.backupHost)) {
               AppConfig.serverIp = AppConfig.cmsHost;

               AppTools.noOp();
               this.activity.handler.sendEmptyMessageDelayed(31, 10);
            }
            else if (AppConfig.serverIp.equals(AppConfig.cmsHost)) {
               AppConfig.serverIp = AppConfig.backupIp;

               AppTools.noOp();
               this.activity.handler.sendEmptyMessageDelayed(31, 10);
            }
            else if (AppConfig.serverIp.equals(AppConfig.backupIp)) {
               // For example, a timeout on backupIp with a saved domain moves serverIp to that
               // domain. If that domain also times out and is none of the chain hosts, the final
               // else opens the domain dialog.
               if (!ip.equals("null")) {
                  AppConfig.serverIp = ip;

                  AppTools.noOp();
                  this.activity.handler.sendEmptyMessageDelayed(31, 10);
               }
               else {
                  this.activity.showDomainDialog(this.activity);

                  AppTools.noOp();
               }
            }
            else {
               this.activity.showDomainDialog(this.activity);

               AppTools.noOp();
            }
         }
         else {
            AppTools.noOp();
            this.activity.showMessage(message);
         }
      }
      else {
         if (Appstart.checkUserStatus(this.activity) && !Appstart.scheduleP2pCheck(this.activity)) {
            Appstart.startChannelLoad(this.activity);
         }
      }
   }
}

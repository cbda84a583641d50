/*
 * Downloads a URL into AppConfig.otaApkPath on its own thread, then posts one message to the
 * update manager's handler. The message is 15 once the body was written and closed, or 14 if a
 * protocol or I/O exception was thrown. UpdateHandler acts only on 15, by opening the install
 * dialog.
 */
package com.norletia.looltv.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.norletia.looltv.AppConfig;

final class DownloadThread extends Thread {
   final UpdateManager manager;

   DownloadThread(UpdateManager manager, String url) {
      this.manager = manager;
      this.url = url;
   }

   private final String url;

   public final void run() {
      // Starts as the failure code and becomes 15 only after every step has finished without an
      // exception.
      int ret = 14;
      HttpClient client = new DefaultHttpClient();
      HttpGet get = new HttpGet(url);
      HttpResponse response;
      HttpEntity entity;
      InputStream input;
      FileOutputStream output = null;

      try {
         response = client.execute(get);
         entity = response.getEntity();
         input = entity.getContent();

         if (input != null) {
            File file = new File(AppConfig.otaApkPath);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            while (true) {
               int offset = input.read(buffer);
               if (offset == -1) {
                  break;
               }
               
               output.write(buffer, 0, offset);
            }
         }

         output.flush();

         if (output != null) {
            output.close();
         }
         
         ret = 15;
      } 
      catch (ClientProtocolException e) {
         e.printStackTrace();
      } 
      catch (IOException e) {
         e.printStackTrace();
      }
      finally {
         // The connection manager is shut down on both paths before the result is posted.
         client.getConnectionManager().shutdown();
      }

      manager.updateHandler.sendEmptyMessage(ret);
   }
}

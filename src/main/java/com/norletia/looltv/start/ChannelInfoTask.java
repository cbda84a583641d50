/*
 * Background half of the channel fetch: it runs the loader's request on the loader's client, saves
 * a 200 response body to a fixed file and tells the loader's handler how it went. Message 1 means
 * the body was saved. Message 2 means a non-200 status or an exception, and both leave the
 * loader's response null. The connection manager is shut down after every attempt, so each fetch
 * needs the fresh client the loader makes.
 */
package com.norletia.looltv.start;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

final class ChannelInfoTask extends AsyncTask {
   ChannelInfoTask(ChannelInfoLoader loader) {
      this.loader = loader;
   }

   final ChannelInfoLoader loader;

   private HttpResponse loadChannel(HttpGet... httpGets) {
      // Only the first request is used; fetch passes exactly one.
      HttpGet httpGet = httpGets[0];
      HttpResponse httpResponse = null;

      try {
         loader.response = loader.client.execute(httpGet);

         if (loader.response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity httpEntity = loader.response.getEntity();
            InputStream inputStream = httpEntity.getContent();
            ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int offset = 0;

            // The whole body is buffered in memory in 1 KB reads before the file is touched, so a
            // read failure leaves any earlier file in place.
            while ((offset = inputStream.read(buffer)) != -1) {
               bufOut.write(buffer, 0, offset);
            }

            byte[] data = bufOut.toByteArray();
            File channelfile = new File("/data/data/com.norletia.looltv/channel.xml");
            if (channelfile.exists()) {
               channelfile.delete();
            }

            FileOutputStream fout = new FileOutputStream(channelfile);
            fout.write(data);
            fout.close();
            inputStream.close();
         }
         else {
            loader.response = null;
            System.out.println("GetChannelInfo not response!");
         }

         // onPostExecute tests this value, and it is non-null only when the body was written.
         httpResponse = loader.response;
      } 
      catch (Exception e) {
         loader.response = null;
         e.printStackTrace();
         httpResponse = loader.response;
      }
      finally {
         // the loader makes a client for each fetch; its connection goes with it
         loader.client.getConnectionManager().shutdown();
      }

      return httpResponse;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      HttpGet[] httpGets = (HttpGet[]) params;
      return loadChannel(httpGets);
   }

   @Override
   protected final void onPostExecute(Object result) {
      super.onPostExecute(result);

      if (result == null) {
         loader.handler.sendEmptyMessage(2);
      }
      else {
         loader.handler.sendEmptyMessage(1);
      }
   }

   @Override
   protected final void onPreExecute() {
   }
}

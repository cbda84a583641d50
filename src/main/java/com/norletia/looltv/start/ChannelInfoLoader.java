/*
 * Starts a background HTTP GET for channel data and leaves the result to a task that reports to
 * the given handler. setUrl must come before fetch, because fetch builds its request from the url
 * field. The client and response fields are shared with that task, which fills in the response and
 * shuts the client down.
 */
package com.norletia.looltv.start;

import android.net.ParseException;
import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ChannelInfoLoader {
   public ChannelInfoLoader(Handler handler) {
      this.response = null;
      this.handler = handler;
   }

   HttpResponse response;
   HttpClient client;
   Handler handler;
   String url;
   private HttpGet request;

   public final void fetch() {
      try {
         HttpParams params = new BasicHttpParams();
         // Connect and read both time out after 10 seconds, so a silent server ends as a failed
         // fetch instead of a hang.
         HttpConnectionParams.setConnectionTimeout(params, 10000);
         HttpConnectionParams.setSoTimeout(params, 10000);

         this.client = new DefaultHttpClient(params);
         this.request = new HttpGet(this.url);

         ChannelInfoTask httpTask = new ChannelInfoTask(this);
         httpTask.execute(new HttpGet[]{this.request});
      } 
      catch (ParseException e) {
         e.printStackTrace();
      }
   }

   public final void setUrl(String url) {
      this.url = url;
   }
}

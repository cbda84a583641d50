/*
 * Downloads the channel list over HTTP and tells the activity's handler when a new copy is on
 * disk. start clears the stop flag and the minute counter, then launches a RefreshThread that
 * calls downloadChannelList about every two hours until stop sets the flag. stopped and
 * elapsedMinutes are plain fields shared with that thread. After a successful save, message 7 is
 * posted, which PlaybackMessageHandler maps to hidePopupsAndRefresh.
 */
package com.norletia.looltv;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ChannelDownloader {
    /**
     * RefreshThread reads this on each loop. Once it is true no new download starts, and a
     * download already running still writes its file but skips message 7.
     */
    boolean stopped;
    int elapsedMinutes;
    private Handler handler;

    public ChannelDownloader(Handler handler) {
        this.handler = handler;
    }

    public final void stop() {
        this.stopped = true;
    }

    /**
     * 从url下载节目列表的文件，xml文件格式
     *
     * @param url 要访问的网络地址
     */
    public final void downloadChannelList(String url) {
        //创建HttpParams对象用于建立HttpClient对象
        HttpParams httpParameters = new BasicHttpParams();
        // 设置 socket超时
        int timeoutSocket = 10000;
        // 设置连接超时
        int timeoutConnection = 10000;

        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        //建立HttpClient对象，使用DefaultHttpClient的话默认是访问Internet的
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        //Create the http request
        HttpGet httpRequest = new HttpGet(url);

        HttpResponse response;
        try {
            response = httpClient.execute(httpRequest);
            // Only status 200 saves anything; any other status prints a line and leaves the
            // existing file untouched.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream instream = response.getEntity().getContent();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while ((count = instream.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
                // The whole body is buffered in memory before the old file is deleted, so a failed
                // read keeps the previous list.
                byte[] data = bos.toByteArray();

                File file = new File("/data/data/com.norletia.looltv/channel.xml"); //下载的节目列表文件
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                instream.close();

                if (!this.stopped) {
                    // Dropping any queued message 7 first keeps at most one refresh pending.
                    handler.removeMessages(7);
                    Message msg = handler.obtainMessage(7);
                    handler.sendMessage(msg);
                }
            } else {
                System.out.println("downloadInfo failed");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, errors included, so the client's connections are released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public final void start() {
        this.stopped = false;
        this.elapsedMinutes = 0;
        (new RefreshThread(this)).start();
    }
}

/*
 * Coordinates channel selection. Under one lock it numbers each request, runs a new SwitchWorker
 * on a cached thread pool and queues cancellation of the previous worker. Only the newest worker
 * may post message 0 to the handler. sendCommand is the blocking HTTP GET that the workers retry.
 */
package com.norletia.looltv.p2p;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

/**
 * 处理逻辑
 * 每次选台创建新的{@link com.norletia.looltv.p2p.SwitchWorker} SwitchWorker
 * 同时取消上次创建的SwitchWorker
 *  SwitchWorker 会发送http协议给底层
 * SwitchWorker.run{
 * ......
 * for循环10次
 *  if(sendCommand(command)成功)
 *     break for循环
 *  else
 *      Thread.sleep();
 * }
 *
 *  for循环结束之后
 *       notifyIfCurrent()
 *        if(requestId==requestSeq){
 *                      handler.removeMessages(0);
 *                      handler.sendMessage(handler.obtainMessage(0));
 *                  }
 *         sendCommand方法发送http协议给底层
 */
public final class ChannelSwitcher {
	/**
	 * Guards requestSeq and currentTask, which selectChannel changes on the caller's thread and
	 * notifyIfCurrent reads on worker threads.
	 */
	private final Object lock=new Object();
	/**    它表示的就是最新的SwitchWorker的id*/
	private int requestSeq=0;

	/**
	 * The most recently started worker; null before the first selection.
	 */
	SwitchWorker currentTask;
	private Handler handler;
	ExecutorService service= Executors.newCachedThreadPool();

	public ChannelSwitcher(Handler handler) {
		this.handler = handler;
	}


	/**
	 * Called by every worker when it finishes, whether its command succeeded or not.
	 */
	final void notifyIfCurrent(int requestId) {
		synchronized (lock) {					// 如果是最新的选台请求
			// Stale ids post nothing. Example: worker 3 finishes after request 4 has started, 3 !=
			// 4, so the handler is not touched.
			if (requestId == requestSeq) {
				//移除尚未处理的消息0
				handler.removeMessages(0);
				//重新发送消息0
				handler.sendMessage(handler.obtainMessage(0));
			}
		}
	}
	/**
	 * 选台, 创建新的选台线程, 同时取消上次启动的选台线程
	 * @param server
	 * @param filmId  电影id
	 * @param videoType 文件类型
	 * @param linkId
	 */
	public final void selectChannel(String server,String filmId,String videoType,String linkId) {
		//互斥 每次选台只能有一个
		synchronized (lock) {
			SwitchWorker cancellation = currentTask;
			// Pre-increment gives the first worker id 1, and each worker's id equals requestSeq
			// until the next selection.
			currentTask = new SwitchWorker(this,++requestSeq, server,filmId, videoType, linkId);
			service.execute(currentTask);
			// Cancelling only sets a flag. The id check in notifyIfCurrent is what keeps the old
			// worker from notifying the handler.
			if (cancellation != null) {
				service.execute(new CancelSwitchTask(this,cancellation));
			}
		}
	}

	/**
	 * Returns true only when the whole response body was read and the reader closed without an
	 * IOException. The body is read to the end but not returned.
	 */
	public static boolean sendCommand(String strUrl) {
		boolean success = true;
		BufferedReader br = null;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(strUrl);
			String line = null;
			StringBuffer sb = new StringBuffer();
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setAllowUserInteraction(false);
			httpConn.setRequestProperty("Connection", "Close");
			// getInputStream sends the request. HttpURLConnection throws IOException here for
			// connection failures and error status codes, which makes the result false.
			br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (ClientProtocolException e) {
			success = false;
			Log.d("Send control cmd error::::", e.getMessage());
		} catch (IOException ex) {
			success = false;
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
				if (httpConn != null) httpConn.disconnect();
			} catch (IOException ex) {
				ex.printStackTrace();
				// A failing close turns an otherwise successful call into false.
				return false;
			}
		}
		return success;
	}



}

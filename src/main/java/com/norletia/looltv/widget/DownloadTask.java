/*
 * Runs on an ImageLoader pool thread: fetches the drawable for one URL, caches it as a
 * SoftReference, then posts it as message 0 to the handler, which delivers it on that handler's
 * thread.
 */
package com.norletia.looltv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class DownloadTask implements Runnable {
	final ImageLoader loader;
	private final Context context;
	private final String url;
	private final Handler handler;

	DownloadTask(ImageLoader imageLoader, Context appContext, String urlString, Handler resultHandler) {
		loader = imageLoader;
		context = appContext;
		url = urlString;
		handler = resultHandler;
	}

	@Override
	public final void run() {
		Drawable d = ImageLoader.fetchDrawable(url);
		SoftReference ref = new SoftReference(d);
		// A null result is cached too, so loadDrawable sees an empty reference and schedules
		// another load.
		loader.cache.put(url, ref);
		
		Message message = handler.obtainMessage(0, d);
		handler.sendMessage(message);
	}

}

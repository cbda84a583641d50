package com.norletia.looltv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.norletia.looltv.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads remote images into a file cache under AppConfig.cacheDir and keeps decoded drawables in
 * memory behind soft references keyed by URL.
 */
public final class ImageLoader {

	/**
	 * Maps URL to a SoftReference of a Drawable; written from pool threads in DownloadTask and
	 * read in loadDrawable, so access is synchronized.
	 */
	Map cache = Collections.synchronizedMap(new HashMap());

	/**
	 * Loads the image from the local cache directory, downloading it first
	 * when no cached copy exists or the cached file is empty.
	 */
	public static Drawable fetchDrawable(String urlString) {
		if (urlString == null)
			return null;
		String imgName = "";
		if (urlString != null && urlString.length() != 0) {
			imgName = urlString.substring(urlString.lastIndexOf("/") + 1);
		}
		File localFile = new File(AppConfig.cacheDir, imgName);
		long size = localFile.length();
		// A zero-length file counts as missing and is downloaded again.
		if (!localFile.exists() && !localFile.isDirectory() || size == 0) {
			Drawable d = null;
			try {
				// Opening the stream creates or truncates the file before any byte is read.
				FileOutputStream fos = new FileOutputStream(localFile);
				InputStream is = new URL(urlString).openStream();
				int i = is.read();
				while (i != -1) {
					fos.write(i);
					i = is.read();
				}
				fos.close();
				is.close();

				d = Drawable.createFromPath(localFile.toString());
				
				if(d == null) {
					// A file that does not decode is removed so the next call downloads it again.
					localFile.delete();
				}
			} catch (IOException e) {
				// The partial file is removed so it is not later read as a cached copy.
				localFile.delete();
			}
			return d;
		} else {
			Drawable d = Drawable.createFromPath(localFile.toString());
			if(d == null) {
				localFile.delete();
			}
			
			return d;
		}
	}

	private BlockingQueue taskQueue;
	private ThreadPoolExecutor executor;

	public ImageLoader() {
		super();
		taskQueue = new LinkedBlockingQueue();
		// Keeps 3 core threads; the unbounded queue never fills, so extra tasks wait instead of
		// starting more threads, and at most 3 loads run at once.
		executor = new ThreadPoolExecutor(3, 50, 180, TimeUnit.SECONDS, taskQueue);
		ensureCacheDir();
	}
	
	public static void ensureCacheDir() {
		File localFile = new File(AppConfig.cacheDir);
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
	}

	/**
	 * Returns the cached drawable if still available; otherwise schedules a
	 * background load, reports it through the callback and returns null.
	 */
	public final Drawable loadDrawable(Context context, String url, ImageCallback callback) {

		// A cleared soft reference falls through and the image is loaded again.
		if (cache.containsKey(url)) {
			SoftReference ref = (SoftReference) cache.get(url);
			Drawable d = (Drawable) ref.get();
			if (d != null) {
				return d;
			}
		}
		// The result comes back through the callback on the thread that calls this method.
		Handler handler = new DrawableHandler(this, callback, url);
		executor.execute(new DownloadTask(this, context, url, handler));
		return null;
	}
	
	public final void shutdown() {
		executor.shutdown();
	}
	
	public final void clearQueue() {
		// Drops only loads that have not started; running ones still finish and call back.
		taskQueue.clear();
	}

}

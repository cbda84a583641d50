/*
 * Delivers a downloaded drawable to an ImageCallback on the thread that created the handler,
 * passing the message object, possibly null, with the URL it was built for.
 */
package com.norletia.looltv.widget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class DrawableHandler extends Handler {
	final ImageLoader loader;
	private final ImageCallback listener;
	private final String key;

	DrawableHandler(ImageLoader imageLoader, ImageCallback callback, String url) {
		super();
		loader = imageLoader;
		listener = callback;
		key = url;
	}

	@Override
	public final void handleMessage(Message message) {
		listener.onImageLoaded((Drawable) message.obj, key);
	}
	
}

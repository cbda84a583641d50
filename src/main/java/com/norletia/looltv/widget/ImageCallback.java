/*
 * Receives a loaded drawable, possibly null, together with its URL key.
 */
package com.norletia.looltv.widget;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	void onImageLoaded(Drawable drawable, String url);
}

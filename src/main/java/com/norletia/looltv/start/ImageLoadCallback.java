/*
 * Receives the result of the ad image load that AppstartHandler starts on message 3, and holds a
 * reference to that handler.
 */
package com.norletia.looltv.start;

import android.graphics.drawable.Drawable;

import com.norletia.looltv.widget.ImageCallback;

final class ImageLoadCallback implements ImageCallback {
    final AppstartHandler handler;
    ImageLoadCallback( AppstartHandler handler ) {
        this.handler = handler;
    }

    @Override
    public final void onImageLoaded( Drawable drawable, String imgPath ) {
    }
}

package com.norletia.looltv.start;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The start screen's loading animation: shows its frames in turn until stopped. */
public class LoadingView extends ImageView {
    private int[] imageIds;
    private volatile boolean running;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setImageIds(int[] imageIds) {
        this.imageIds = imageIds;
    }

    // Runs on the calling thread until stopAnim; each frame is set on the UI thread.
    public final void startAnim() {
        running = true;
        for (int i = 0; running; i = (i + 1) % imageIds.length) {
            final int id = imageIds[i];
            post(new Runnable() {
                @Override
                public void run() {
                    setImageResource(id);
                }
            });
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public final void stopAnim() {
        running = false;
    }
}

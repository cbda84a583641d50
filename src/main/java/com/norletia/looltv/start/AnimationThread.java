/*
 * Runs the start activity's loading-view animation on its own thread once the thread is started.
 */
package com.norletia.looltv.start;

final class AnimationThread extends Thread {
   AnimationThread(Appstart activity) {
      this.activity = activity;
   }

   final Appstart activity;

   public final void run() {
      this.activity.loadingView.startAnim();
   }
}

/*
 * Draws an 800 ms flip around the Y axis with a Camera about a fixed pivot, and reports each
 * frame's progress to an optional listener. The camera is created in initialize, so
 * applyTransformation relies on the framework calling initialize first.
 */
package com.norletia.looltv.start;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
   private final float pivotX;
   private final float pivotY;
   private final boolean reverse;

   public FlipAnimation(float pivotX, float pivotY) {
      this.pivotX = pivotX;
      this.pivotY = pivotY;
      this.reverse = true;
      setDuration(800);
   }

   private Camera camera;
   private ProgressListener listener;

   public final void setListener(ProgressListener listener) {
      this.listener = listener;
   }

   @Override
   protected final void applyTransformation(float interpolatedTime, Transformation t) {
      if (this.listener != null) {
         this.listener.onProgress(interpolatedTime);
      }

      float fromDegrees = 0.0F;
      float toDegrees = 0.0F;

      if (this.reverse) {
         fromDegrees = 0.0F;
         toDegrees = 180.0F;
      }
      else if (!this.reverse) {
         fromDegrees = 360.0F;
         toDegrees = 180.0F;
      }

      float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
      float centerX = pivotX;
      float centerY = pivotY;
      Matrix matrix = t.getMatrix();
      Camera mCamera = this.camera;
      boolean backVisibility = interpolatedTime > 0.5f;

      // Past halfway the angle drops by 180, so the view faces the viewer instead of showing a
      // mirrored back; at t = 0.75 the angle 135 becomes -45.
      if (backVisibility) {
         degrees -= 180.0F;
      }

      // Depth is zero at both ends and peaks halfway: at t = 0.5 it is 0.5 × 310 = 155, and at t =
      // 0.25 it is 77.5.
      float depthZ = (0.5F - Math.abs(interpolatedTime - 0.5F)) * 310.0F;

      mCamera.save();
      mCamera.translate(0.0F, 0.0F, depthZ);
      mCamera.rotateY(degrees); 
      mCamera.getMatrix(matrix);
      mCamera.restore();

      // Shifting by the pivot before and after the rotation makes it turn about the pivot rather
      // than the view's top-left corner.
      matrix.preTranslate(-centerX, -centerY);
      matrix.postTranslate(centerX, centerY);
   }

   @Override
   public final void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
      this.camera = new Camera();
   }
}

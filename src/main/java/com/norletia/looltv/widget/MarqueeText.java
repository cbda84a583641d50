/*
 * A TextView that scrolls its own content by 20 px every 500 ms by reposting itself as a Runnable
 * on the view's queue. The text width is measured on the first draw after each setText. That width
 * and the view width bound the scroll, so the text wraps around. startScroll begins the loop and
 * stopScroll removes it.
 */
package com.norletia.looltv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView implements Runnable {


   public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public MarqueeText(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MarqueeText(Context context) {
      super(context);
   }

   private int currentScrollX;
   private boolean isStop = false;
   private int textWidth;
   private boolean isMeasure = false;
   private boolean isDirectLeft = false;

   private void getTextWidth() {
      Paint paint = this.getPaint();
      String str = this.getText().toString();
      textWidth = (int) paint.measureText(str);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (!isMeasure) {
         getTextWidth();
         isMeasure = true;
      }
   }

   /**
    * Example without left direction, width 300 and text width 500: the offset climbs 0, 20, … up
    * to 500, then jumps to -300 so the text comes back in from the far edge.
    */
   public void run() {
      if (isDirectLeft) {
         currentScrollX -= 20;
         scrollTo(currentScrollX, 0);
      
         // Stopping clears the text, which also resets the offset to zero through the setText
         // override, and the loop is not reposted.
         if (isStop) {
            this.setText("");
            
            return;
         }

         if (getScrollX() <= -(this.getWidth())) {
            scrollTo(textWidth, 0);
            currentScrollX = textWidth;
         }
      }
      else {
         currentScrollX += 20;
         scrollTo(currentScrollX, 0);
      
         if (isStop) {
            this.setText("");
            
            return;
         }

         if (getScrollX() >= textWidth) {
            currentScrollX = -(this.getWidth()); 
            scrollTo(currentScrollX, 0);
         }
      }

      postDelayed(this, 500);
   }

   public void setDirectLeft(boolean left) {
      this.isDirectLeft = left;
   }

   @Override
   public void setText(CharSequence text, BufferType type) {
      super.setText(text, type);

      isMeasure = false;
      currentScrollX = 0;
   }

   public void startFromBeginning() {
      currentScrollX = 0;
      startScroll();
   }

   /**
    * 开始滚动
    */
   public void startScroll() {
      isStop = false;
      this.removeCallbacks(this);
      post(this);
   }

   /**
    * 停止滚动
    */
   public void stopScroll() {
      isStop = true;
      this.removeCallbacks(this);
   }
}

/*
 * Layout for the playback option menu, tied to the playing activity and the popup that hosts it.
 * After inflation it looks up the favorite and renew images and wires their click listeners.
 * updateSetting and the inner listeners use mPlayVideo and mSettingPanel, so setPlayVideo and
 * setSettingPanel must be called first. Any key press restarts the popup's auto-hide timer.
 */
package com.norletia.looltv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norletia.looltv.AppConfig;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;

/**
 * 播放界面的选项菜单
 */
public class OptionMenuLayout extends LinearLayout {
   public static final int MSG_SHOW_CARD_DIALOG = 5;

   /**
    * This handler is static, so all instances share it. MenuClickListener sends
    * MSG_SHOW_CARD_DIALOG to it only when other code has set it.
    */
   public static Handler mHandler = null;

   /**
    * 选项菜单中的收藏菜单选项图片
    */
   ImageView mFavImage;

   /**
    * 频道收藏菜单项
    */
   boolean mFav;

   /**
    * 选项菜单中的锁定、解锁菜单选项图片
    */
   private ImageView mLockUnlockImage;

   /**
    * 视频播放锁
    */
   private boolean mLock;

   /**
    * 选项菜单中的更改密码菜单选项图片
    */
   private ImageView mChangePwdImage;

   /**
    * 选项菜单中的重置密码菜单选项图片
    */
   private ImageView mResetPwdImage;

   /**
    * 选项菜单中的管理卡菜单选项图片
    */
   private ImageView mRenewImage;

   /**
    * 选项菜单
    */
   private OptionMenuPopup mSettingPanel;

   /**
    * 主播放界面对象
    */
   LoolTVActivity mPlayVideo;

   /**
    * 上下文
    */
   Context mContext;

   public OptionMenuLayout(Context context) {
      super(context);
   }

   public OptionMenuLayout(Context context, AttributeSet attrs) {
      super(context, attrs);

      mContext = context;
   }

   public OptionMenuLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      mContext = context;
   }

   /**
    * Drops the image references, so init and updateSetting must not run afterwards because they
    * use these fields.
    */
   public void destroyView() {
      mFavImage = null;
      mLockUnlockImage = null;
      mChangePwdImage = null;
      mResetPwdImage = null;
      mRenewImage = null;
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         // Any key-down restarts the popup's auto-hide. Menu presses are then consumed and never
         // reach super.dispatchKeyEvent.
         OptionMenuPopup.resetAutoHide();

         if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
         }
      }

      return super.dispatchKeyEvent(event);
   }

   /**
    * Hides the panel first only under the new UI, then calls favoriteClick on the playing
    * activity.
    */
   private class FavoriteClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
        if (AppConfig.isNewUI) {
           mSettingPanel.hide();
        }
        mPlayVideo.favoriteClick();
     }
   }

   /**
    * Posts MSG_SHOW_CARD_DIALOG to the shared handler if one is set, and hides the panel either
    * way.
    */
   private class MenuClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         Message msg = new Message();
         msg.what = MSG_SHOW_CARD_DIALOG;

         if (OptionMenuLayout.mHandler != null) {
            OptionMenuLayout.mHandler.sendMessage(msg);
         }

         mSettingPanel.hide();
      }
   }

   /**
    * 初始化选项菜单，设置监听器等。
    */
   public void init() {
      // 选项菜单中的收藏菜单项
      mFavImage.setOnClickListener(new com.norletia.looltv.widget.FavoriteClickListener(this));

      // 选项菜单中的管理卡菜单项
      mRenewImage.setOnClickListener(new com.norletia.looltv.widget.MenuClickListener(this));
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      // init runs right after these lookups, so both ids must exist in the inflated layout.
      mFavImage = (ImageView) findViewById(R.id.fav);
      mRenewImage = (ImageView) findViewById(R.id.image_renew);

      init();
   }

   /**
    * 更新收藏状态按钮
    */
   public void updateSetting() {
      // Reads the favorite state from the playing activity, so setPlayVideo must have been called.
      mFav = mPlayVideo.isFavorite();

      if (mFav) {
         mFavImage.setImageResource(R.drawable.icon_faved);
      }
      else {
         mFavImage.setImageResource(R.drawable.icon_unfav);
      }
   }

   /**
    * 设置主播放界面
    * @param mPlayVideo 主播放界面
    */
   public void setPlayVideo(LoolTVActivity mPlayVideo) {
      this.mPlayVideo = mPlayVideo;
   }
   
   public void setSettingPanel(OptionMenuPopup panel) {
      this.mSettingPanel = panel;
   }
}

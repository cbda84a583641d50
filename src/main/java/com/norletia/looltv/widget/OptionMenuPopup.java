/*
 * Shows the option menu as a centered popup and relies on a shared handler that receives message
 * 27, scheduled 16 seconds ahead by resetAutoHide and cancelled by hide. The popup and its
 * OptionMenuLayout are built on the first show, so setActivity must come before it. Each show
 * refreshes the menu's settings and shows the popup again.
 */
package com.norletia.looltv.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;

public final class OptionMenuPopup {
	private Context context;
	private PopupWindow popup;
	private OptionMenuLayout menuLayout;
	private LoolTVActivity activity;

	/**
	 * Static and shared by every instance and by the menu listeners; it must be assigned before
	 * anything sends to it.
	 */
	public static Handler handler;

	public OptionMenuPopup(Context appContext) {
		popup = null;
		context = appContext;		
	}
	
	// Restarts the timer that hides the menu.
	public static void resetAutoHide() {
		handler.removeMessages(27);
		Message message = handler.obtainMessage(27);
		handler.sendMessageDelayed(message, 16000);
	}

	public final void hide() {
		if (popup != null && popup.isShowing()) {
			handler.removeMessages(27);
			popup.dismiss();
		}
	}

	public final void show(View anchor) {
		if (popup == null) {			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			menuLayout = (OptionMenuLayout)inflater.inflate(R.layout.option_menu, null);
			menuLayout.setPlayVideo(activity);
			menuLayout.setSettingPanel(this);
			popup = new PopupWindow(menuLayout, 0, 0);
			popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setTouchInterceptor(new PopupTouchListener(this));
		}
		
		// showAtLocation does nothing on a popup that is already showing, so it is dismissed
		// first.
		if(popup.isShowing()) {
			popup.dismiss();
		}
		
		menuLayout.updateSetting();
		
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);	    
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		popup.update();
		menuLayout.requestFocus();
	}

	public final void setActivity(LoolTVActivity looltvActivity) {
		activity = looltvActivity;
	}

}

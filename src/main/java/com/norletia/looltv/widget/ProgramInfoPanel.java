/*
 * Shows the current channel's logo and name in a popup at the bottom of the screen. Its OK and
 * menu areas forward messages 16 and 15 to eventHandler and then hide the panel. Every show
 * restarts an 8-second timer by posting message 25 to timeoutHandler, and hide cancels it. The
 * popup is built on the first show, so setTimeoutHandler and setSize must be called before then.
 */
package com.norletia.looltv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletia.looltv.AppConfig;
import com.norletia.looltv.PlayingChannel;
import com.norletia.looltv.R;

import java.io.File;

public final class ProgramInfoPanel {
	private Context context;
	private PlayingChannel channel;
	private PopupWindow popup;
	private int screenHeight;
	private int screenWidth;
	private ImageView channelLogoView;
	private TextView channelNameView;
	private TextView channelTimeView;
	private View panelView;

	/**
	 * Receives the messages sent by the OK and menu listeners in this package.
	 */
	Handler eventHandler;
	private Handler timeoutHandler;

	public ProgramInfoPanel(Context appContext, Handler handler) {
		popup = null;
		channelLogoView = null;
		channelNameView = null;
		channelTimeView = null;
		context = appContext;
		channel = null;
		eventHandler = handler;
	}

	public final void hide() {
		if (popup != null && popup.isShowing()) {
			timeoutHandler.removeMessages(25);
			popup.dismiss();
		}
	}

	public final void setSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public final void setTimeoutHandler(Handler handler) {
		timeoutHandler = handler;
	}

	public final void show(View anchor) {
		
		// Restart the auto-hide timer.
		timeoutHandler.removeMessages(25);
		
		Message message = timeoutHandler.obtainMessage(25);
		timeoutHandler.sendMessageDelayed(message, 8000);
		if (popup == null) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");

			panelView = inflater.inflate(R.layout.program_panel, null);
			
			channelLogoView = (ImageView) panelView.findViewById(R.id.channelnum);
			channelNameView = (TextView) panelView.findViewById(R.id.channelname);
			channelTimeView = (TextView) panelView.findViewById(R.id.channeltime);
			
			popup = new PopupWindow(panelView);
			// Width is fixed when the popup is first built, at four fifths of the width given to
			// setSize: 1920 gives 1536.
			popup.setWidth(screenWidth * 4 / 5);
			popup.setHeight(188);
			// SDK levels 22 to 24, and 30, get a taller 250-pixel popup instead of 188.
			if ((Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT < 25) || Build.VERSION.SDK_INT == 30) {
				popup.setHeight(250);
			}
			LinearLayout okLayout = (LinearLayout) panelView.findViewById(R.id.ok_layout);
			LinearLayout menuLayout = (LinearLayout) panelView.findViewById(R.id.menu_layout);
			okLayout.setOnClickListener(new OkClickListener(this));
			menuLayout.setOnClickListener(new MenuButtonClickListener(this));
			
		}
		// With no channel set, the views keep what they showed before; a logo is read from the
		// cache directory by file name and falls back to the tv image when the file is absent.
		if (channel != null) {
			if(channel.logoFileName != null) {
				String imgPath = AppConfig.cacheDir + "/" + channel.logoFileName;
				File file = new File(imgPath);
				if (file.exists()) {
					channelLogoView.setImageDrawable(Drawable.createFromPath(file.toString()));	
				} else {
					channelLogoView.setImageResource(R.drawable.tv);
				}				
			} else {
				channelLogoView.setImageResource(R.drawable.tv);
			}
			channelNameView.setText(channel.name);			
		}
		// The animation applies only when the panel first appears; a panel already showing is just
		// updated.
		if (!popup.isShowing()) {
			popup.setAnimationStyle(R.style.AnimationBottom);
			popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		popup.update();
	}
	
	public final void setChannel(PlayingChannel channelInfo) {
		channel = channelInfo;
	}
}

/*
 * On click, sends message 27 to the shared OptionMenuPopup handler and, when
 * OptionMenuLayout.mHandler is set, also asks it to show the card dialog with the layout's
 * context.
 */
package com.norletia.looltv.widget;

import android.os.Message;
import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final OptionMenuLayout layout;

	MenuClickListener(OptionMenuLayout optionMenuLayout) {
		layout = optionMenuLayout;
	}

	@Override
	public final void onClick(View view) {
		// OptionMenuPopup.handler is static and must be assigned before the first click.
		Message message = OptionMenuPopup.handler.obtainMessage(27);
		OptionMenuPopup.handler.sendMessage(message);
		if (OptionMenuLayout.mHandler != null) {
			message = new Message();
			message.what = OptionMenuLayout.MSG_SHOW_CARD_DIALOG;
			message.obj = layout.mContext;
			OptionMenuLayout.mHandler.sendMessage(message);
		}
	}
}

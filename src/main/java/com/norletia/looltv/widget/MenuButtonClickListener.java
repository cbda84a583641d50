/*
 * On click, sends empty message 15 to the program panel's event handler and then hides the panel.
 */
package com.norletia.looltv.widget;

import android.view.View;

final class MenuButtonClickListener implements View.OnClickListener {
	final ProgramInfoPanel panel;

	MenuButtonClickListener(ProgramInfoPanel programInfoPanel) {
		panel = programInfoPanel;
	}

	@Override
	public final void onClick(View view) {
		panel.eventHandler.sendEmptyMessage(15);
		panel.hide();
	}
}

/*
 * On click, sends empty message 16 to the program panel's event handler, then hides the panel.
 */
package com.norletia.looltv.widget;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
	final ProgramInfoPanel panel;

	OkClickListener(ProgramInfoPanel programInfoPanel) {
		panel = programInfoPanel;
	}

	@Override
	public final void onClick(View view) {
		panel.eventHandler.sendEmptyMessage(16);
		panel.hide();
	}
}

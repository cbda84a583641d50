package com.norletia.looltv.widget;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
	final OptionMenuPopup menu;

	PopupTouchListener(OptionMenuPopup optionMenuPopup) {
		menu = optionMenuPopup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean handled = false;
		// A touch outside the popup hides it; a touch inside restarts the hide timer.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			menu.hide();
			handled = true;
		}
		// Returning false still lets the touch reach the menu's views.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			OptionMenuPopup.resetAutoHide();
		}
		return handled;
	}
}

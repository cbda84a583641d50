/*
 * Drives the player's MENU popup through Robolectric: it opens the start screen so the card dialog
 * exists, opens the player on the fixture channels, then shows the menu and checks its favourite
 * toggle, auto-hide timer and renew item in turn. The steps share one popup, found as the
 * application's latest popup window, and rely on the order shown: the menu must be open before its
 * views are clicked. Host.step and idle run the main looper on simulated time, not real time.
 */
package com.norletia.looltv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norletia.looltv.Fixtures;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.start.Appstart;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

/** The option menu on MENU, its favourite toggle, its renew item, its auto-hide. */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {
	static int favIcon(PopupWindow menu) {
		ImageView fav = (ImageView) menu.getContentView().findViewById(R.id.fav);
		return shadowOf(fav.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Advances the main looper's clock by the given span and runs every task that falls due within
	 * it.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void menuKeyShowsMenuThatTogglesFavoriteRenewsAndHides() throws Exception {
		// the start screen (its handler shows the card dialog) behind the refusing licence stand-in
		Host.prepare();
		Host.open(new Intent(RuntimeEnvironment.getApplication(), Appstart.class));
		assertTrue(Host.runUntil(() -> Host.screen.stream().anyMatch(l -> l.startsWith("dialog: Service not authorized")), 30000));
		App.userInfo = new MemberInfo();
		LoolTVActivity player = Fixtures.openPlayer(Fixtures.CHANNELS);
		idle(1600); // the first play

		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// One looper round lets the popup be posted and shown before it is looked up.
		Host.step();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView() instanceof OptionMenuLayout);
		assertTrue(menu.isShowing());
		assertEquals(R.drawable.icon_unfav, favIcon(menu));
		// two buttons, each its placeholder with its word on it
		ImageView renew = (ImageView) menu.getContentView().findViewById(R.id.image_renew);
		assertEquals(R.drawable.icon_renew, shadowOf(renew.getDrawable()).getCreatedFromResId());
		// A width above zero shows that both buttons were laid out, not just inflated.
		assertTrue(renew.getWidth() > 0 && menu.getContentView().findViewById(R.id.fav).getWidth() > 0);
		menu.getContentView().findViewById(R.id.fav).performClick();
		assertTrue(player.isFavorite());
		assertEquals(R.drawable.icon_faved, favIcon(menu));
		menu.getContentView().findViewById(R.id.fav).performClick();
		assertFalse(player.isFavorite());
		assertEquals(R.drawable.icon_unfav, favIcon(menu));
		player.setFavorite(true);
		// MENU while the menu is open refreshes the same popup from the player's state, so a
		// favourite set outside the menu shows up in its icon.
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(R.drawable.icon_faved, favIcon(menu));

		// 16 s after the last key or touch it hides
		idle(15000);
		assertTrue(menu.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// The key sent after 15 s restarted the timer, so the menu is still up here at 30 s.
		idle(15000);
		long now = SystemClock.uptimeMillis();
		menu.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(15000);
		assertTrue(menu.isShowing());
		// The touch restarted the timer once more. It survives 15 s but is gone by 17 s, which
		// fits the 16 s timeout.
		idle(2000);
		assertFalse(menu.isShowing());

		// the renew item closes the menu and opens the card dialog
		player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Counting beforehand shows that the renew click adds a new dialog, and that the card
		// dialog from the start screen is not what satisfies the assert.
		int dialogs = ShadowDialog.getShownDialogs().size();
		menu.getContentView().findViewById(R.id.image_renew).performClick();
		Host.step();
		assertFalse(menu.isShowing());
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().size() > dialogs && card.isShowing());
		assertEquals("Please input CardID to renew your service.", Host.dialogText(card));
	}
}

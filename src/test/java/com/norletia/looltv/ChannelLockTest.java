/*
 * Drives LoolTVActivity through the channel lock. A held key 5 toggles the lock on the playing
 * channel. Coming back to a locked channel opens a password dialog, and the name label does not
 * change until the right password is given. The test checks a rejected and an accepted password,
 * that replaying an admitted channel does not ask again, that unlocking stops the prompt, and that
 * after a cancelled prompt a replay asks again.
 */
package com.norletia.looltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** Key 5 held five times locks the playing channel; a locked channel asks for the password. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLockTest {
	/**
	 * Sends only a key-up; the assertions after each call show this alone is enough to change
	 * channel.
	 */
	static void channel(LoolTVActivity activity, int key) {
		activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		Host.step();
	}

	/**
	 * Reads the player's channel-name label, for example "N1   1/1" after the first play.
	 */
	static String shownName(LoolTVActivity activity) {
		return activity.channelNameView.getText().toString();
	}

	@Test
	public void key5FiveTimesLocksAndLockedChannelAsksPassword() throws Exception {
		// The 1.6 s of main-looper time lets the first play happen before the label is read.
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the first play
		assertEquals("N1   1/1", shownName(activity));
		// The first hold locks N1; hold gives back the latest toast text.
		assertEquals("The channel have been locked!", Fixtures.hold(activity, KeyEvent.KEYCODE_5));
		assertTrue(activity.isChannelLocked());

		// N2 plays freely; back on N1 the password is asked before it plays
		channel(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("N2   1/2", shownName(activity));
		// The latest dialog is kept so that a new dialog can be told apart from any earlier one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		channel(activity, KeyEvent.KEYCODE_DPAD_UP);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != before && dialog.isShowing());
		assertEquals("The channel have been locked,Please enter the password!", Host.dialogText(dialog));
		// The current channel has already moved to N1's URL, yet the label still shows N2 until
		// the password is accepted.
		assertEquals("http://s/n1", activity.channelManager.getCurrentChannel().url);
		assertEquals("N2   1/2", shownName(activity));
		EditText password = (EditText) shadowOf(dialog).getView();
		// 123456 is rejected with a toast and the dialog stays open; 000000 is accepted below.
		password.setText("123456");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.step();
		assertEquals("The password is error!", Host.toastText(ShadowToast.getLatestToast()));
		assertTrue(dialog.isShowing());
		password.setText("000000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.step();
		assertFalse(dialog.isShowing());
		assertEquals("N1   1/1", shownName(activity));
		// Replaying the admitted channel must not prompt, so the latest dialog is still the same
		// one.
		activity.playCurrentChannel(); // a restart (source switch, retry) of the channel let in
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// unlocked, N1 plays again without asking
		assertEquals("The channel have been unlocked!", Fixtures.hold(activity, KeyEvent.KEYCODE_5));
		assertFalse(activity.isChannelLocked());
		channel(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		channel(activity, KeyEvent.KEYCODE_DPAD_UP);
		// Leaving N1 and coming back no longer opens a dialog.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("N1   1/1", shownName(activity));

		// locked again and the password cancelled: a restart of N1 asks again
		assertEquals("The channel have been locked!", Fixtures.hold(activity, KeyEvent.KEYCODE_5));
		channel(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		channel(activity, KeyEvent.KEYCODE_DPAD_UP);
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling leaves N1 not admitted, so the direct replay below opens a fresh dialog.
		cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.step();
		activity.playCurrentChannel();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != cancelled && again.isShowing());
	}
}

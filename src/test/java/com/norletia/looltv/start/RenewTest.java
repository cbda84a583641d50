/*
 * Covers renewing by card ID, both from the start screen and from the player's option menu.
 * renewDialog types a card into the latest alert dialog. toastAfter clicks a button and waits for
 * a new toast, so each server reply is read from the toast it causes. Host.cms.setPaid(true) turns
 * the later replies into success. A Loopback server is used once to inspect the purchase request
 * itself.
 */
package com.norletia.looltv.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norletia.looltv.AppConfig;
import com.norletia.looltv.Fixtures;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.widget.OptionMenuLayout;
import com.norletia.looltv.widget.OptionMenuPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** Renewal with a card ID through buyproduct.do, from the start screen and from the player's option menu. */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {
	/**
	 * The dialog's view is expected to be the card EditText itself, and the cast fails otherwise.
	 */
	static AlertDialog renewDialog(String card) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(card);
		return dialog;
	}

	/**
	 * The count is taken before the click, so only a toast raised after it ends the wait. If none
	 * appears within 20 s the assertion fails.
	 */
	static String toastAfter(Button button) {
		int count = ShadowToast.shownToastCount();
		button.performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() > count, 20000));
		return Host.toastText(ShadowToast.getLatestToast());
	}

	@Test
	public void renewAtStartBuysWithCardId() throws Exception {
		// Expire "0" from behindCheck makes a successful connection result show the renew dialog.
		Appstart a = StartJobsTest.refused();
		StartJobsTest.behindCheck("0");
		new ConnectionListener(a).onResult(true, null); // no days left: the renew dialog, type 1
		AlertDialog dialog = renewDialog("CARD1");
		assertTrue(Host.dialogText(dialog).startsWith("Your service time is finished"));
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// A failed purchase reports the server's message and leaves the dialog open for another
		// card.
		assertEquals("\"consume failed\"", toastAfter(ok));
		assertTrue(dialog.isShowing());

		// the card ID's request, signed from the shipped stand-in's answer, reaches the server named
		try (Loopback own = new Loopback()) {
			// buyproduct.do answers with an empty body, which is expected to give "network err!".
			// Because serverIp names this server, the last logged request shows the parameters:
			// mac and sn both carry the MAC (Wi-Fi if present, else the STB one), along with
			// reqType, memberId 7 from behindCheck and the card ID.
			own.put("buyproduct.do", "");
			AppConfig.serverIp = own.host();
			assertEquals("network err!", toastAfter(ok));
			String mac = App.getWifiMac() != null ? App.getWifiMac() : App.getStbMac();
			String request = own.requests.get(own.requests.size() - 1);
			assertTrue(request, request.startsWith("/cms:8090/amazetv/cms/jsp/frontmember/buyproduct.do?mac=" + mac + "&sn=" + mac
					+ "&reqType=buyproduct&memberId=7&cardId=CARD1&"));
			assertTrue(dialog.isShowing());
		} finally {
			// The default server is restored even when an assertion above fails, so later steps do
			// not hit a closed server.
			AppConfig.serverIp = "127.0.0.1";
		}

		Host.cms.setPaid(true);
		// The check task is kept so that a new one after success shows loading has started again.
		Object check = a.checkTask;
		assertEquals("\"consume success\"", toastAfter(ok));
		assertFalse(dialog.isShowing());
		assertNotSame(check, a.checkTask); // startLoading: the start goes on

		// A second renew dialog, cancelled with an empty card, finishes the start screen.
		new ConnectionListener(a).onResult(true, null);
		renewDialog("").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(a.isFinishing());
	}

	static boolean menuShowing() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// True only while the latest popup window is showing the option menu layout.
		return popup != null && popup.isShowing() && popup.getContentView() instanceof OptionMenuLayout;
	}

	@Test
	public void renewFromOptionMenuBuysAndShowsMenuAgain() throws Exception {
		StartJobsTest.refused();
		StartJobsTest.behindCheck("30");
		LoolTVActivity player = Fixtures.openPlayer(Fixtures.CHANNELS);
		// The card dialog is opened by posting MSG_SHOW_CARD_DIALOG with the player as its object,
		// and Host.step has it handled.
		OptionMenuLayout.mHandler.obtainMessage(OptionMenuLayout.MSG_SHOW_CARD_DIALOG, player).sendToTarget();
		Host.step();
		AlertDialog dialog = renewDialog("CARD2");
		assertEquals("Please input CardID to renew your service.", Host.dialogText(dialog));
		Host.cms.setPaid(true);
		assertEquals("\"consume success\"", toastAfter(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertFalse(dialog.isShowing());
		// After a successful renewal the option menu is expected back within 5 s.
		assertTrue(Host.runUntil(RenewTest::menuShowing, 5000));

		// The menu is hidden first, so the check after cancelling sees it shown again by the
		// cancel and not simply left on screen.
		OptionMenuPopup.handler.sendEmptyMessage(27);
		Host.step();
		assertFalse(menuShowing());
		OptionMenuLayout.mHandler.obtainMessage(OptionMenuLayout.MSG_SHOW_CARD_DIALOG, player).sendToTarget();
		Host.step();
		// Cancelling from the player brings the menu back and, unlike at the start screen, leaves
		// the player running.
		renewDialog("").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.step();
		assertTrue(menuShowing());
		assertFalse(player.isFinishing());
	}

	@Test
	public void validateTaskReadsTheMsgField() throws Exception {
		try (Loopback own = new Loopback()) {
			own.put("paid", "{\"result\":\"1\",\"msg\":\"consume success\"}");
			own.put("nomsg", "{\"result\":\"0\"}");
			own.put("empty", "");
			ValidateTask task = new ValidateTask(null);
			// doInBackground is called directly with each URL. A JSON body with msg returns that
			// value as JSON text, quotes included. A body without msg, an empty body and a 404 all
			// return null.
			assertEquals("\"consume success\"", task.doInBackground(new String[] {own.url("/paid")}));
			assertNull(task.doInBackground(new String[] {own.url("/nomsg")}));
			assertNull(task.doInBackground(new String[] {own.url("/empty")}));
			assertNull(task.doInBackground(new String[] {own.url("/missing")}));
		}
	}
}

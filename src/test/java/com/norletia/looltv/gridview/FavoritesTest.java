/*
 * Exercises favourites in the channel list popup of a player run under Robolectric. Holding OK
 * adds the playing channel, a long press in the grid deletes it, and the list is kept in two
 * SQLite databases that the test reads back directly. The helpers open the player from channel
 * XML, find its popup, take the last group's entries and flatten query rows into text, so each
 * assertion compares plain strings. The first test reopens the player on a changed list to see
 * what a restart keeps. The second fills the list until an add is refused and checks the page
 * label and replay suppression.
 */
package com.norletia.looltv.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caldeza.tools.TextCodec;
import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.FilmLinkInfo;
import com.norletia.looltv.Fixtures;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** Favourites from OK held five times, kept in looltv.db / looltvlist.db; the channel list's long press. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/**
	 * Opens the player on the given channel XML and advances the main looper 1.6 s, so the first
	 * channel has started before the popup is taken from the activity.
	 */
	static ChannelListPopup open(String xml) throws Exception {
		LoolTVActivity activity = Fixtures.openPlayer(xml);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the first play
		return ChannelListPopupTest.popupOf(activity);
	}

	/**
	 * The popup's context is expected to be the player activity, so casting it back avoids passing
	 * the activity around beside the popup.
	 */
	static LoolTVActivity activityOf(ChannelListPopup popup) {
		return (LoolTVActivity) popup.context;
	}

	/**
	 * The favourites group is expected to be the last entry of typeList, titled "Favorite". The
	 * assertion fails at once if the group order changes, before any entries are compared.
	 */
	static List favorites(ChannelListPopup popup) {
		ChannelGroup group = (ChannelGroup) popup.typeList.get(popup.typeList.size() - 1);
		assertEquals("Favorite", group.title);
		return group.entries;
	}

	/**
	 * Joins the channel names with single spaces and trims the result. Two entries give "N1 N2",
	 * and an empty list gives "".
	 */
	static String names(List entries) {
		StringBuilder names = new StringBuilder();
		for (Object entry : entries) {
			names.append(((ChannelInfo) entry).name).append(' ');
		}
		return names.toString().trim();
	}

	static String query(String db, String sql) {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = database.rawQuery(sql, null)) {
			StringBuilder rows = new StringBuilder();
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					rows.append(i == 0 ? "" : "|").append(cursor.getString(i));
				}
				rows.append(';');
			}
			return rows.toString();
		} finally {
			database.close();
		}
	}

	@Test
	public void okHeldFiveTimesAddsFavoriteKeptAfterRestart() throws Exception {
		ChannelListPopup popup = open(Fixtures.CHANNELS);
		LoolTVActivity activity = activityOf(popup);
		// The first hold on N1 is expected to report success and to close the popup.
		assertEquals("Add to FAV list success", Fixtures.hold(activity, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(popup.isShowing());
		assertEquals("N1", names(favorites(popup)));
		// A second hold on the same channel is refused, and the group still holds only N1.
		assertEquals("This channel already existied in FAV list", Fixtures.hold(activity, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("N1", names(favorites(popup)));
		// looltv.db keeps the image URL as given, while looltvlist.db keeps the stream URL in
		// TextCodec.encode form. The expected value is therefore built with the same call rather
		// than written as a literal.
		assertEquals("N1|http://h/n1.png|sw|0;", query("looltv.db", "select name, imageUrl, mode, type from looltv_table"));
		assertEquals("N1|" + TextCodec.encode("http://s/n1") + "|sw|0;",
				query("looltvlist.db", "select name, url, mode, type from looltvlist_table"));

		// N2 too, then a restart on a list without N2: only N1 comes back, with its links
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		// Host.step runs after the DPAD_DOWN key-up, so the move to N2 is done before the next
		// hold adds it.
		Host.step();
		assertEquals("Add to FAV list success", Fixtures.hold(activity, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("N1 N2", names(favorites(popup)));
		// The restart reopens the player on a list where N2 is renamed N4, so the stored N2
		// matches no channel. Only N1 is restored, and N2's row is gone from looltv.db as well.
		ChannelListPopup restarted = open(Fixtures.CHANNELS.replace("<channel name=\"N2\">", "<channel name=\"N4\">"));
		assertEquals("N1", names(favorites(restarted)));
		// The restored N1 has its first link's URL in plain form, even though looltvlist.db holds
		// it encoded.
		assertEquals("http://s/n1", ((FilmLinkInfo) ((ChannelInfo) favorites(restarted).get(0)).items.get(0)).url);
		assertEquals("N1;", query("looltv.db", "select name from looltv_table"));

		// a long press on a favourite deletes it; on another channel it does nothing
		ChannelListPopup.playChannelAtIndex(restarted, 0);
		activityOf(restarted).onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		Host.step();
		int toasts = ShadowToast.shownToastCount();
		// A long press at position 1 of the group being shown, which is not the favourites, is
		// expected to do nothing.
		restarted.gridView.getOnItemLongClickListener().onItemLongClick(restarted.gridView, null, 1, 1);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// After switching to the Favorite tab, a long press at position 0 deletes N1. The group
		// empties, and N1's rows disappear from both databases.
		ChannelListPopupTest.tab(restarted, "Favorite").performClick();
		restarted.gridView.getOnItemLongClickListener().onItemLongClick(restarted.gridView, null, 0, 0);
		assertEquals("Del N1 from FAV list success", Host.toastText(ShadowToast.getLatestToast()));
		assertEquals("", names(favorites(restarted)));
		assertEquals("", query("looltv.db", "select name from looltv_table"));
		assertEquals("", query("looltvlist.db", "select name from looltvlist_table where name = 'N1'"));
	}

	@Test
	public void fortiethFavoriteIsLastPagesAndSamePosition() throws Exception {
		StringBuilder xml = new StringBuilder("<response method=\"x\"><liveType name=\"News\">");
		for (int i = 0; i < 70; i++) {
			xml.append("<channel name=\"C").append(i).append("\"><addressInfo url=\"http://s/c").append(i).append("\"/></channel>");
		}
		// Seventy channels, C0 to C69, all in one group named News, give enough channels for both
		// the page count and the favourites cap.
		ChannelListPopup popup = open(xml.append("</liveType></response>").toString());
		LoolTVActivity activity = activityOf(popup);
		// the Favorite group is there, empty and last, before any favourite
		assertEquals(2, popup.typeList.size());
		assertEquals("", names(favorites(popup)));
		assertFalse(popup.removeFavorite("C0"));

		// 32 channels a page, both numbers rounded up
		popup.updatePageText(31);
		// The page label is found through the grid's root view. Seventy channels give 70/32 ≈
		// 2.19, rounded up to 3 pages. Positions 31 and 40 fall on pages 1 and 2.
		TextView page = (TextView) popup.gridView.getRootView().findViewById(R.id.page_txt);
		assertEquals("1/3", page.getText().toString());
		popup.updatePageText(40);
		assertEquals("2/3", page.getText().toString());

		// Each round checks the playing channel, marks it as favourite and steps forward one with
		// playNext(1). After 40 rounds C0 to C39 are stored and C40 is playing.
		for (int i = 0; i < 40; i++) {
			assertEquals("C" + i, popup.getCurrentChannel().name);
			assertTrue(activity.setFavorite(true));
			popup.playNext(1);
		}
		assertEquals(40, favorites(popup).size());
		// The 41st add is refused with the full-list toast, and C40 is not marked as favourite.
		assertFalse(activity.setFavorite(true));
		assertEquals("Sorry!The favorite list is full,Please delete some channels from the list before you add new channels.",
				Host.toastText(ShadowToast.getLatestToast()));
		assertFalse(activity.isFavorite());
		// Removing C0 frees one slot, so C40 is accepted and appended at the end, at index 39.
		assertTrue(popup.removeFavorite("C0"));
		assertEquals(39, favorites(popup).size());
		assertTrue(activity.setFavorite(true));
		assertEquals("C40", ((ChannelInfo) favorites(popup).get(39)).name);

		// choosing the playing position again in the same group does not play it again
		Handler player = (Handler) ChannelListPopupTest.get(popup, "handler");
		// Host.step first clears what is queued, so hasMessages reflects only the call that
		// follows. Choosing 5 schedules a play. Choosing 5 again in the same group schedules
		// nothing. With selectedTypeIndex set to 1, the Favorite group, the same position plays
		// again, and that channel carries favorite = 1.
		Host.step();
		ChannelListPopup.playChannelAtIndex(popup, 5);
		assertTrue(player.hasMessages(0));
		Host.step();
		ChannelListPopup.playChannelAtIndex(popup, 5);
		assertFalse(player.hasMessages(0));
		popup.selectedTypeIndex = 1;
		ChannelListPopup.playChannelAtIndex(popup, 5);
		assertTrue(player.hasMessages(0));
		assertEquals(1, popup.getCurrentChannel().favorite);
	}
}

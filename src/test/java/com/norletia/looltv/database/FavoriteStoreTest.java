/*
 * Checks the two SQLite stores through their DAOs. LoolTvDao keeps favourites and locked channels
 * in separate tables keyed by name. ListDao stores a favourite's links with the URL encrypted and
 * the film id and server encoded. The second test opens looltvlist.db read-only to read the stored
 * columns directly.
 */
package com.norletia.looltv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TextCodec;
import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.FilmLinkInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite and lock store (looltv.db) and the favourites' links (looltvlist.db). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {
	/**
	 * Fills name, logo, mode and type, the fields queryAll is checked to give back.
	 */
	static ChannelInfo channel(String title) {
		ChannelInfo info = new ChannelInfo();
		info.name = title;
		info.logo = "http://h/" + title + ".png";
		info.mode = "hw";
		info.type = "3";
		return info;
	}

	@Test
	public void favoritesAndLocksAreSeparateTablesByName() {
		LoolTvDao dao = new LoolTvDao(RuntimeEnvironment.getApplication());
		// An empty table gives null from queryAll, not an empty list.
		assertNull(dao.queryAll());
		assertTrue(dao.insert(channel("A")) > 0);
		assertTrue(dao.insert(channel("B")) > 0);
		// Duplicate names are accepted, and deleteByName removes both B rows together: it returns
		// 2, then 0.
		assertTrue(dao.insert(channel("B")) > 0);
		List all = dao.queryAll();
		assertEquals(3, all.size());
		ChannelInfo first = (ChannelInfo) all.get(0);
		assertEquals("A|http://h/A.png|hw|3", first.name + "|" + first.logo + "|" + first.mode + "|" + first.type);
		assertTrue(dao.existsByName("B"));
		assertEquals(2, dao.deleteByName("B"));
		assertFalse(dao.existsByName("B"));
		assertEquals(0, dao.deleteByName("B"));

		assertFalse(dao.existsLocked("A"));
		// A locked C is not a favourite, and deleting the lock leaves favourite A in place.
		assertTrue(dao.insertLocked(channel("C")) > 0);
		assertTrue(dao.existsLocked("C"));
		assertFalse(dao.existsByName("C"));
		assertEquals(1, dao.deleteLockedByName("C"));
		assertFalse(dao.existsLocked("C"));
		assertTrue(dao.existsByName("A"));
	}

	@Test
	public void linksKeepUrlFilmIdAndServerEncoded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ListDao dao = new ListDao(context);
		FilmLinkInfo link = new FilmLinkInfo();
		link.url = "http://127.0.0.1:9906/f1.ts";
		link.mode = "hw";
		link.type = "6";
		link.filmId = "f1";
		link.server = "srv:1";
		link.linkId = "l1";
		link.format = "ts";
		assertTrue(dao.insert("A", link) > 0);
		// An empty link is accepted too, and its url column is then null.
		assertTrue(dao.insert("A", new FilmLinkInfo()) > 0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("looltvlist.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select name, url, mode, type, filmid, server, linkid, format from looltvlist_table order by id", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("A", c.getString(0));
			// The url column decrypts with AppTools.getAesKey; film id and server hold
			// TextCodec.encode output, and the other fields are stored as given.
			assertEquals(link.url, TextCodec.decrypt(c.getString(1), AppTools.getAesKey()));
			assertEquals(TextCodec.encode("f1"), c.getString(4));
			assertEquals(TextCodec.encode("srv:1"), c.getString(5));
			assertEquals("hw|6|l1|ts", c.getString(2) + "|" + c.getString(3) + "|" + c.getString(6) + "|" + c.getString(7));
			assertTrue(c.moveToNext());
			assertNull(c.getString(1));
		} finally {
			db.close();
		}
		// Both rows of A go together, so a repeat deletes 0.
		assertEquals(2, dao.deleteByName("A"));
		assertEquals(0, dao.deleteByName("A"));
	}
}
